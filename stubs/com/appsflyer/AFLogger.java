// Stand-in for the AppsFlyer SDK's AFLogger: its log levels.
package com.appsflyer;

/**
 * Log levels of the AppsFlyer stand-in.
 */
public class AFLogger {

    public enum LogLevel {
        VERBOSE
    }
}
