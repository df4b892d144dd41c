/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.devices;

/**
 * The microphone source of a broadcast.
 */
public class WZAudioDevice {
}
