/*
 * Declares an empty public class that has no fields or methods.
 */
package com.lanrato.riversdk.functions.googleplay.login;

public class GooglePlayAuthHandler {
}
