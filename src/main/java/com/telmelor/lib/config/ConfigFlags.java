/*
 * Two global mutable switches, logDebug and debug, both off until set at runtime.
 */
package com.telmelor.lib.config;

public class ConfigFlags {
    public static boolean logDebug = false;
    public static boolean debug = false;
}
