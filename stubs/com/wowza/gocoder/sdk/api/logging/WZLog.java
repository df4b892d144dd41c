/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.logging;

/**
 * The SDK's log switch and the logger its messages go to.
 */
public class WZLog {

    public static volatile boolean LOGGING_ENABLED = true;

    private static volatile WZLogger logger = null;

    public static void registerLogger(WZLogger newLogger) {
        logger = newLogger;
    }

    /**
     * The stand-in's own messages; they reach the registered logger while logging is enabled.
     */
    public static void error(String prefix, String message) {
        WZLogger current = logger;
        if (LOGGING_ENABLED && current != null) {
            current.error(prefix, message);
        }
    }
}
