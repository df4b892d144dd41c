/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.status;

public interface WZStatusCallback {

    void onWZStatus(WZStatus status);

    void onWZError(WZStatus status);
}
