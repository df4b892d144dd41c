/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.status;

/**
 * Broadcast states and their labels.
 */
public class WZState {

    public static final int IDLE = 0;
    public static final int STARTING = 1;
    public static final int READY = 2;
    public static final int RUNNING = 3;
    public static final int STOPPING = 4;

    public static String toLabel(int state) {
        switch (state) {
            case IDLE: return "IDLE";
            case STARTING: return "STARTING";
            case READY: return "READY";
            case RUNNING: return "RUNNING";
            case STOPPING: return "STOPPING";
            default: return "UNKNOWN";
        }
    }
}
