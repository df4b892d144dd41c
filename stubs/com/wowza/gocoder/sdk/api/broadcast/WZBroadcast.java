/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.status.WZState;
import com.wowza.gocoder.sdk.api.status.WZStatus;
import com.wowza.gocoder.sdk.api.status.WZStatusCallback;

/**
 * A broadcast session: it moves through the states and reports each to the callback; no stream
 * is sent anywhere.
 */
public class WZBroadcast {

    private WZStatus status = new WZStatus(WZState.IDLE, null);

    public WZStatus getStatus() {
        return status;
    }

    public void startBroadcast(WZBroadcastConfig config, WZStatusCallback callback) {
        moveTo(WZState.STARTING, callback);
        moveTo(WZState.READY, callback);
        moveTo(WZState.RUNNING, callback);
    }

    public void endBroadcast(WZStatusCallback callback) {
        moveTo(WZState.STOPPING, callback);
        moveTo(WZState.IDLE, callback);
    }

    private void moveTo(int state, WZStatusCallback callback) {
        status = new WZStatus(state, null);
        callback.onWZStatus(status);
    }
}
