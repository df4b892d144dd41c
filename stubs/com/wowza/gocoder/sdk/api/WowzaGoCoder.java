/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 * init is the SDK's licence check: this stand-in refuses every key.
 */
package com.wowza.gocoder.sdk.api;

import android.content.Context;

import com.wowza.gocoder.sdk.api.errors.WZError;
import com.wowza.gocoder.sdk.api.logging.WZLog;

public class WowzaGoCoder {

    private static WZError lastError = null;

    private WowzaGoCoder() {
    }

    /**
     * Returns null: no licence key is accepted here. getLastError says why.
     */
    public static WowzaGoCoder init(Context context, String licenseKey) {
        lastError = new WZError("The GoCoder SDK licence key was refused");
        WZLog.error("WowzaGoCoder", lastError.getErrorDescription());
        return null;
    }

    public static WZError getLastError() {
        return lastError;
    }

    public void muteAudio() {
    }

    public void unmuteAudio() {
    }
}
