/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.logging;

/**
 * Receives the SDK's log output once registered with WZLog.
 */
public abstract class WZLogger {

    public abstract void debug(String prefix, String message);

    public abstract void info(String prefix, String message);

    public abstract void warn(String prefix, String message);

    public abstract void error(String prefix, String message);

    public abstract void error(String prefix, String message, Throwable throwable);

    public abstract void error(String prefix, Throwable throwable);
}
