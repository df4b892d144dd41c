/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.devices;

public class WZCamera {

    private final int direction;
    private boolean torchOn = false;

    public WZCamera(int direction) {
        this.direction = direction;
    }

    /**
     * android.hardware.Camera.CameraInfo's facing: 0 back, 1 front.
     */
    public int getDirection() {
        return direction;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void setTorchOn(boolean on) {
        torchOn = on;
    }
}
