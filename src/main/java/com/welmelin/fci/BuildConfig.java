package com.welmelin.fci;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ujoy.dbcv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "originalSea";
  public static final int VERSION_CODE = 71457;
  public static final String VERSION_NAME = "2.0.4";
  // Fields from product flavor: originalSea
  public static final String FLAVOR_base = "sea";
  public static final String FLAVOR_publisher = "original";
  public static final String IAP_CHANNEL = "ujoy";
  public static final String UJOY_PLATFORM = "ujoy";
}
