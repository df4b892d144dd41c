/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.status;

import com.wowza.gocoder.sdk.api.errors.WZError;

public class WZStatus {

    private final int state;
    private final WZError lastError;

    public WZStatus(int state, WZError lastError) {
        this.state = state;
        this.lastError = lastError;
    }

    public int getState() {
        return state;
    }

    public boolean isRunning() {
        return state == WZState.RUNNING;
    }

    public WZError getLastError() {
        return lastError;
    }
}
