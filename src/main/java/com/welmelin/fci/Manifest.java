package com.welmelin.fci;

/**
 * Exposes one custom permission name as a string constant.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ujoy.dbcv.permission.C2D_MESSAGE";
  }
}
