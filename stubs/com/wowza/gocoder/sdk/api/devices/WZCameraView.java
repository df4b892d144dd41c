/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The camera preview view; it has a back and a front camera and shows no picture.
 */
public class WZCameraView extends View {

    private final WZCamera[] cameras = { new WZCamera(0), new WZCamera(1) };
    private int current = 0;
    private int scaleMode = 1;
    private boolean previewPaused = false;

    public WZCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WZCamera getCamera() {
        return cameras[current];
    }

    public WZCamera[] getCameras() {
        return cameras;
    }

    public void switchCamera() {
        current = (current + 1) % cameras.length;
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public boolean isPreviewPaused() {
        return previewPaused;
    }

    public void startPreview() {
        previewPaused = false;
    }

    public void onPause() {
        previewPaused = true;
    }

    public void onResume() {
        previewPaused = false;
    }
}
