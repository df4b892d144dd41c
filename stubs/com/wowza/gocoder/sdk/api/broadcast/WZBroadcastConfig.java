/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.configuration.WZMediaConfig;
import com.wowza.gocoder.sdk.api.devices.WZAudioDevice;
import com.wowza.gocoder.sdk.api.devices.WZCameraView;
import com.wowza.gocoder.sdk.api.errors.WZStreamingError;

/**
 * The settings of a broadcast, from a frame size preset and the values set on it.
 */
public class WZBroadcastConfig {

    private final WZMediaConfig frameSize;
    private int orientationBehavior;
    private int videoFramerate = 30;
    private int videoKeyFrameInterval = 30;
    private int videoBitRate = 1500;
    private float lowBandwidthScalingFactor = 0.75f;
    private int frameBufferSizeMultiplier = 4;
    private int frameRateLowBandwidthSkipCount = 4;
    private int audioChannels = 2;
    private int audioSampleRate = 44100;
    private int audioBitRate = 64000;
    private boolean abrEnabled = false;
    private int videoRotation = 0;
    private String hostAddress;
    private int portNumber;
    private String applicationName;
    private String streamName;
    private String username;
    private String password;
    private WZCameraView videoBroadcaster;
    private WZAudioDevice audioBroadcaster;

    public WZBroadcastConfig(WZMediaConfig frameSize) {
        this.frameSize = frameSize;
    }

    /**
     * Null when the connection settings are complete.
     */
    public WZStreamingError validateForBroadcast() {
        if (hostAddress == null || hostAddress.isEmpty() || applicationName == null || streamName == null) {
            return new WZStreamingError("Host, application and stream name are required");
        }
        return null;
    }

    public void setOrientationBehavior(int value) { orientationBehavior = value; }
    public int getOrientationBehavior() { return orientationBehavior; }
    public void setVideoFramerate(int value) { videoFramerate = value; }
    public int getVideoFramerate() { return videoFramerate; }
    public void setVideoKeyFrameInterval(int value) { videoKeyFrameInterval = value; }
    public int getVideoKeyFrameInterval() { return videoKeyFrameInterval; }
    public void setVideoBitRate(int value) { videoBitRate = value; }
    public int getVideoBitRate() { return videoBitRate; }
    public void setLowBandwidthScalingFactor(float value) { lowBandwidthScalingFactor = value; }
    public float getLowBandwidthScalingFactor() { return lowBandwidthScalingFactor; }
    public void setFrameBufferSizeMultiplier(int value) { frameBufferSizeMultiplier = value; }
    public int getFrameBufferSizeMultiplier() { return frameBufferSizeMultiplier; }
    public void setFrameRateLowBandwidthSkipCount(int value) { frameRateLowBandwidthSkipCount = value; }
    public int getFrameRateLowBandwidthSkipCount() { return frameRateLowBandwidthSkipCount; }
    public void setAudioChannels(int value) { audioChannels = value; }
    public int getAudioChannels() { return audioChannels; }
    public void setAudioSampleRate(int value) { audioSampleRate = value; }
    public int getAudioSampleRate() { return audioSampleRate; }
    public void setAudioBitRate(int value) { audioBitRate = value; }
    public int getAudioBitRate() { return audioBitRate; }
    public void setABREnabled(boolean value) { abrEnabled = value; }
    public boolean isABREnabled() { return abrEnabled; }
    public void setVideoRotation(int value) { videoRotation = value; }
    public int getVideoRotation() { return videoRotation; }
    public void setHostAddress(String value) { hostAddress = value; }
    public void setPortNumber(int value) { portNumber = value; }
    public void setApplicationName(String value) { applicationName = value; }
    public void setStreamName(String value) { streamName = value; }
    public void setUsername(String value) { username = value; }
    public void setPassword(String value) { password = value; }
    public void setVideoBroadcaster(WZCameraView value) { videoBroadcaster = value; }
    public void setAudioBroadcaster(WZAudioDevice value) { audioBroadcaster = value; }
    public boolean isVideoEnabled() { return videoBroadcaster != null; }
    public boolean isAudioEnabled() { return audioBroadcaster != null; }
    public WZMediaConfig getVideoFrameSize() { return frameSize; }
    public int getVideoFrameWidth() { return frameSize.width; }
    public int getVideoFrameHeight() { return frameSize.height; }

    /**
     * No H.264 profile is chosen by this stand-in.
     */
    public Object getVideoProfileLevel() { return null; }
}
