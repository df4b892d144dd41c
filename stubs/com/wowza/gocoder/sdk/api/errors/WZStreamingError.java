/*
 * Stand-in for the GoCoder streaming SDK (not served by any registry here): a camera, encoder and
 * streaming service are a device and are not rebuilt. Only the members the app calls.
 */
package com.wowza.gocoder.sdk.api.errors;

public class WZStreamingError extends WZError {

    public WZStreamingError(String description) {
        super(description);
    }
}
