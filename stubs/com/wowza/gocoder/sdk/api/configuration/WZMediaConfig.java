/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.configuration;

/**
 * A video frame size preset.
 */
public class WZMediaConfig {

    public static final WZMediaConfig FRAME_SIZE_176x144 = new WZMediaConfig(176, 144);
    public static final WZMediaConfig FRAME_SIZE_320x240 = new WZMediaConfig(320, 240);
    public static final WZMediaConfig FRAME_SIZE_352x288 = new WZMediaConfig(352, 288);
    public static final WZMediaConfig FRAME_SIZE_640x480 = new WZMediaConfig(640, 480);
    public static final WZMediaConfig FRAME_SIZE_960x540 = new WZMediaConfig(960, 540);
    public static final WZMediaConfig FRAME_SIZE_1280x720 = new WZMediaConfig(1280, 720);
    public static final WZMediaConfig FRAME_SIZE_1440x1080 = new WZMediaConfig(1440, 1080);
    public static final WZMediaConfig FRAME_SIZE_1920x1080 = new WZMediaConfig(1920, 1080);
    public static final WZMediaConfig FRAME_SIZE_3840x2160 = new WZMediaConfig(3840, 2160);

    public final int width;
    public final int height;

    private WZMediaConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
