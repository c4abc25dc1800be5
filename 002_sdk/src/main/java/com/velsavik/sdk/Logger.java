/*
 * Start-up log lines of the V3 SDK: module versions and integration steps.
 */
package com.velsavik.sdk;

public class Logger {

    public static void version(String module, String version) {
        com.velsavik.sdk.util.Logger.info("GoatSDK", "Version " + module + " : " + version);
    }

    public static void integration(String tag, String step) {
        com.velsavik.sdk.util.Logger.info("GoatSDK", "Integration " + tag + " : " + step);
    }
}
