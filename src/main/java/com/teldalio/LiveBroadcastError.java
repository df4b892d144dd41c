/*
 * Lists the error kinds sent to the broadcast callback delegate, each with a fixed integer code,
 * from -1 for WZ_Ignore to 7 for WZ_GoCoderError, and a description string.
 */
package com.teldalio;

public enum LiveBroadcastError {
	WZ_Ignore (-1, ""),
	WZ_None (0, ""),
	WZ_Unknown (1, ""),
	WZ_ConfigDataMissing (2, ""),
	WZ_LicenseError (3, ""),
	WZ_GoCoderNotInitialized (4, ""),
	WZ_ConfigValidationError (5, ""),
	WZ_CameraNotRunning (6, ""),
	WZ_GoCoderError (7, "");
	
	private int errorCode;
	private String errorDescription;
	
    LiveBroadcastError(int code, String desc){
    	errorCode = code;
    	errorDescription = desc;
    }
    
    public int getErrorCode() {return this.errorCode;}
    public String getErrorDescription() {return this.errorDescription;} 

}
