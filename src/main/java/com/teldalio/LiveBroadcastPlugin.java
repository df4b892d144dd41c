/*
 * Connects JavaScript calls from a Cordova page to a camera-preview and live-broadcast fragment of
 * type LiveBroadcastActivity, and relays that fragment's state changes and errors back to the
 * page. execute dispatches each action name to a private handler. startCamera builds the fragment
 * from the merged configuration and places it in a full-screen container on the UI thread. Most
 * other handlers act on that one fragment and fail with "No preview" while it is null. Permission
 * requests park their callback and arguments in execCallback and execArgs until
 * onRequestPermissionResult resumes them, and the callbacks registered by configure and
 * registerStatusCallback stay open to receive later errors and state changes.
 */
package com.teldalio;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaltetix.megastarmillionaire.JSONHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveBroadcastPlugin extends CordovaPlugin implements LiveBroadcastActivity.LiveBroadcastCallbackDelegate{
	private static final String TAG = "QHALE";

	/**
	 * Request codes let onRequestPermissionResult tell apart single-permission requests from
	 * requestPermission (camera or microphone) and the combined request that defers startCamera.
	 */
	private static final int CAM_REQ_CODE = 1000;
	private static final int MIC_REQ_CODE = 1001;
	private static final int ALL_REQ_CODE = 1002;
	/**
	 * Held open for repeated state pushes; each registerStatusCallback call replaces it.
	 */
	private CallbackContext _statusCallback = null;
	/**
	 * Set by configure and used by processError; results sent to it keep the callback alive, so
	 * one JavaScript handler receives every later error.
	 */
	private CallbackContext _errorCallback = null;

	private static final String PERMISSION_STATUS_ACTION = "getPermissionStatus";
	private static final String PERMISSION_REQUEST_ACTION = "requestPermission";
	private static final String kPermissionCamera = "camera";
	private static final String kPermissionMicrophone = "microphone";

	private static final String START_CAMERA_ACTION = "startCamera";
	private static final String STOP_CAMERA_ACTION = "stopCamera";
	private static final String SWITCH_CAMERA_ACTION = "switchCamera";

	private static final String START_BROADCAST_ACTION = "startBroadcast";
	private static final String STOP_BROADCAST_ACTION = "stopBroadcast";

	private static final String REGISTER_STATUS_CALLBACK_ACTION = "registerStatusCallback";
	private static final String CONFIGURE_ACTION = "configure";
	private static final String SHOW_CAMERA_ACTION = "showCamera";
	private static final String HIDE_CAMERA_ACTION = "hideCamera";
	private static final String ENABLE_LIGHT_ACTION = "enableLight";
	private static final String MUTE_AUDIO_ACTION = "muteAudio";
	private static final String SET_LOG_ACTION = "setLogLevel";

	/**
	 * Position matters: index 0 is read as the camera permission and index 1 as the microphone
	 * permission elsewhere in this class.
	 */
	private static final String[] RequiredPermissions = {
		  Manifest.permission.CAMERA, 
		  Manifest.permission.RECORD_AUDIO
	   };

	/**
	 * A null value means no preview exists. It is set in startCamera and cleared by stopCamera and
	 * by onResume when the stop mode is "camera".
	 */
	private LiveBroadcastActivity fragment;
	/**
	 * Only one pending permission request is tracked; a second request before the first answers
	 * overwrites both fields, so the first callback never gets a reply.
	 */
	private CallbackContext execCallback ;
	private JSONArray execArgs ;
	/**
	 * The fixed id lets a later startCamera find and reuse the container created by an earlier one
	 * instead of adding another.
	 */
	private int containerViewId = 1;
	/**
	 * Seeded with the license in initialize and extended by configure; it is handed to the
	 * fragment only when startCamera runs, so configure must come first to have any effect.
	 */
	JSONObject _configDict = null;
	private static final String kStreamWowzaLicense = "Wowza.license";
	/**
	 * Taken from startCamera argument 6; onPause and onResume act only on the values "camera" and
	 * "broadcast".
	 */
	private String _stopOnPause = null;
    private String _license = null;
	/**
	 * Kept so a fragment created later starts with the last level set by setLogLevel.
	 */
	int _logLevel;

	/**
	* Sets the context of the Command. This can then be used to do things like
	* get file paths associated with the Activity.
	*
	* @param cordova The context of the main Activity.
	* @param webView The CordovaWebView Cordova is running in.
	*/
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		Log.d(TAG, "CameraPreview initialize");

		_logLevel = 0;

		// Missing preference gives an empty license; configure can overwrite the "license" key
		// afterwards.
		_license = preferences.getString(kStreamWowzaLicense, "");
		_stopOnPause = null;

		_configDict = new JSONObject();
		JSONHelper.put(_configDict, "license", _license);
	}

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "CameraPreview execute");

		// Returning false for an unrecognised action tells Cordova this plugin did not handle it.
		boolean ret = true;


		if(CONFIGURE_ACTION.equals(action)) {
			this.configure(args, callbackContext);
		}
		else if(PERMISSION_STATUS_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + PERMISSION_STATUS_ACTION);
			this.getPermissionStatus(args, callbackContext);
		}
		else if(PERMISSION_REQUEST_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + PERMISSION_REQUEST_ACTION);
			this.requestPermission(args, callbackContext);
		}
		else if(START_CAMERA_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + START_CAMERA_ACTION);
            // Only the camera permission is checked here. If it is missing, both permissions are
            // requested and startCamera resumes from onRequestPermissionResult with the stored
            // arguments.
            if (cordova.hasPermission(RequiredPermissions[0])) {
    			this.startCamera(args, callbackContext);
            }
            else {
    			execCallback = callbackContext;
    			execArgs = args;
                cordova.requestPermissions(this, ALL_REQ_CODE, RequiredPermissions);
            }
		}
		else if(STOP_CAMERA_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + STOP_CAMERA_ACTION);
			this.stopCamera(callbackContext);
		}
		else if(SWITCH_CAMERA_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + SWITCH_CAMERA_ACTION);
			this.switchCamera(callbackContext);
		}
		else if(START_BROADCAST_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + START_BROADCAST_ACTION);
			this.startBroadcast(callbackContext);
		}
		else if(STOP_BROADCAST_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + STOP_BROADCAST_ACTION);
			this.stopBroadcast(callbackContext);
		}
		else if(ENABLE_LIGHT_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + ENABLE_LIGHT_ACTION);
			this.enableLight(args, callbackContext);
		}
		else if(MUTE_AUDIO_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + MUTE_AUDIO_ACTION);
			this.muteAudio(args, callbackContext);
		}
		else if(SHOW_CAMERA_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + SHOW_CAMERA_ACTION);
			this.showCamera(callbackContext);
		}
		else if(HIDE_CAMERA_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + HIDE_CAMERA_ACTION);
			this.hideCamera(callbackContext);
		}
		else if(REGISTER_STATUS_CALLBACK_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + REGISTER_STATUS_CALLBACK_ACTION);
			this.registerStatusCallback(callbackContext);
		}
		else if(SET_LOG_ACTION.equals(action)) {
			Log.d(TAG, "LiveBroadcastPlugin execute " + SET_LOG_ACTION);
			this.setLogLevel(args, callbackContext);
		}
		else {
			ret = false;
		}

		return ret;
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		Log.d(TAG, "CameraPreview onRequestPermissionResult");

		// A single denial fails the stored callback and stops, so the deferred startCamera never
		// runs. An empty results array skips the loop and continues as if granted.
		for (int result:grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				execCallback.sendPluginResult(new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION));
				return;
			}
		}

		// Resumes the startCamera call deferred by execute.
		if (requestCode == ALL_REQ_CODE) {
			this.startCamera(execArgs, execCallback);
		}
		else if (requestCode == CAM_REQ_CODE || requestCode == MIC_REQ_CODE) {
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// The reply reports only the requested permission with value 1, for example
			// {"camera":1}; this differs from the 3/0 values used by getPermissionStatus.
			String permission = (requestCode == CAM_REQ_CODE) ? kPermissionCamera : kPermissionMicrophone;
			resultMap.put(permission, new Integer(1));
			// If serialisation fails, the empty string is still sent with an OK status; the other
			// handlers below do the same.
			String result = "";

			try
			{
				ObjectMapper mapper_r = new ObjectMapper();
				result = mapper_r.writeValueAsString(resultMap);
			}
			catch(JsonProcessingException ex)
			{
			}

			PluginResult resultObj = new PluginResult(PluginResult.Status.OK, result);
			execCallback.sendPluginResult(resultObj);
		}
		return;
	}

	/**
	 * Sends the "No preview" error itself, so callers just skip their work when this returns
	 * false.
	 */
	private boolean hasView(CallbackContext callbackContext){
		boolean ret = true;

		if (fragment == null) {
			callbackContext.error("No preview");
			ret = false;
		}

		return ret;
	}

	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		// Both stop modes only stop broadcasting here; for "camera" the fragment is removed later,
		// in onResume.
		if (fragment != null) {
			if (_stopOnPause != null) {
				if (_stopOnPause.equals("camera")) {
					fragment.stopBroadcasting();
				}
				else if (_stopOnPause.equals("broadcast")) {
					fragment.stopBroadcasting();
				}
			}
		}
	}

	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
		if (fragment != null) {
			// With mode "camera" the fragment is discarded after a pause, so the page must call
			// startCamera again; mode "broadcast" keeps the same fragment.
			if (_stopOnPause != null && _stopOnPause.equals("camera")) {
				FragmentManager fragmentManager = this.cordova.getActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(fragment);
				fragmentTransaction.commit();
				fragment = null;
			}
		}
	}

	// UTILITIES
	private void configure(JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "CameraPreview configure");

		PluginResult		pluginResult	= null;

		// The previous error callback gets a final WZ_Ignore result with keepCallback false, which
		// closes it before the new context takes its place.
		if (_errorCallback != null) {
            this.processError(LiveBroadcastError.WZ_Ignore, null, false);
			_errorCallback = null;
		}

		_errorCallback = callbackContext;

		// Keys of argument 0 are merged over earlier values and not cleared between calls. Calling
		// configure({a:1}) after initialize leaves both "license" and "a" in the dictionary. A key
		// whose value cannot be read is skipped.
		if(args.length() > 0) {
			JSONObject config = args.optJSONObject(0);
			if(config != null) {
				Iterator<?> keys = config.keys();
				while( keys.hasNext() ) {
				    String key = (String)keys.next();
                    try {
                        Object item = config.get(key);
                        _configDict.put(key, item);
                    }
						catch(JSONException ex) {
					}
				}
	        	// Any JSON object, even an empty one, counts as success.
	        	pluginResult = new PluginResult(PluginResult.Status.OK);
			}
        }
		// A missing or non-object argument gives this error, yet the context is still kept and
		// remains the error callback.
		if (pluginResult == null) {
			pluginResult = new PluginResult(PluginResult.Status.ERROR, "Config data missing");
		}

		// Keeping the callback lets this same context receive later processError results.
		pluginResult.setKeepCallback(true);
		_errorCallback.sendPluginResult(pluginResult);
	}

	private	void	getPermissionStatus(JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "LiveBroadcastPlugin " + PERMISSION_STATUS_ACTION);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		JSONObject			param1	 = null;

		try {
			param1 = args.getJSONObject(0); 
		}
		catch(JSONException ex) {
		}

		// Unknown names are ignored and repeated names overwrite one key. For
		// {"permissions":["camera","x"]} with the camera granted, the reply is {"camera":3}. A
		// missing argument gives "{}" with an OK status.
		if (param1 != null && param1.has("permissions")) {
			try {
				JSONArray permissions = param1.getJSONArray("permissions");
				for (int n = permissions.length()-1; n>=0; n--) {
					String permission = permissions.getString(n);
					if (permission.equals(kPermissionCamera))
					{
						int status = cordova.hasPermission(RequiredPermissions[0]) ? 3 : 0;
						resultMap.put(kPermissionCamera, new Integer(status));
					}
					else if (permission.equals(kPermissionMicrophone))
					{
						int status = cordova.hasPermission(RequiredPermissions[1]) ? 3 : 0;
						resultMap.put(kPermissionMicrophone, new Integer(status));
					}
				}
			}
			catch (JSONException e) {
			}
		}

		String result = "";
		try
		{
			ObjectMapper mapper_r = new ObjectMapper();
			result = mapper_r.writeValueAsString(resultMap);
		}
		catch(JsonProcessingException ex)
		{
		}

		PluginResult resultObj = new PluginResult(PluginResult.Status.OK, result);
		callbackContext.sendPluginResult(resultObj);
	}
	
	private	void	requestPermission(JSONArray args, CallbackContext callbackContext)
	{
		Log.d(TAG, "LiveBroadcastPlugin " + PERMISSION_REQUEST_ACTION);

		String permission		= null;
		JSONObject	param1		= null;

		try {
			param1 = args.getJSONObject(0);
		}
		catch(JSONException ex) {
		}
		
		if (param1 != null && param1.has("permission")) {
			try {
				permission = param1.getString("permission");
			}
			catch (JSONException e) {
			}
		}

		// Only "camera" or "microphone" is accepted; each maps to its own request code and a
		// one-element permission array.
		if (permission != null && (permission.equals(kPermissionCamera) || permission.equals(kPermissionMicrophone))) {
			boolean isCamera = permission.equals(kPermissionCamera) ? true : false;
			int reqcode 				= isCamera ? CAM_REQ_CODE : MIC_REQ_CODE;
			String[] aryPermissions 	= { isCamera ? Manifest.permission.CAMERA : Manifest.permission.RECORD_AUDIO };
			// The reply is sent from onRequestPermissionResult, not from here.
			execCallback 				= callbackContext;
			execArgs 					= args;

            cordova.requestPermissions(this, reqcode, aryPermissions);
		}
		else {
			callbackContext.error("Invalid permission request");
		}
	}
	
	private void startCamera(JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "CameraPreview startCamera");

		// Only one preview may exist at a time; call stopCamera before starting another.
		if(fragment != null) {
			Log.d(TAG, "CameraPreview startCamera error 3" );
			callbackContext.error("Camera already started");
			return;
		}

		// At least seven entries (0..6) are required. Indices 7 and 8 are read with opt accessors,
		// so their presence is not checked here. A missing opacity means fully opaque.
		if(args.length() > 6)  {
			int x = args.optInt(0);
			int y = args.optInt(1);
			int width = args.optInt(2);
			int height = args.optInt(3);
			String defaultCamera = args.optString(4);
			final Boolean toBack = args.optBoolean(5);
			// optString gives "" when the value is absent, which matches neither stop mode, so
			// pausing then leaves the fragment alone.
			_stopOnPause = args.optString(6);
			JSONObject streamConfig = args.optJSONObject(7);
			String strAlpha = args.optString(8, "1");

			final float opacity = Float.parseFloat(strAlpha);

			// Convert the requested rect from dp to pixels
			DisplayMetrics metrics = cordova.getActivity().getResources().getDisplayMetrics();
			
			// Each value is scaled by screen density and truncated; at density 2.0, x = 100
			// becomes 200 pixels and 10.7 dp-scaled results lose their fraction.
			int computedX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, metrics);
			int computedY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, metrics);		
			int computedWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
			int computedHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);

			// The field is assigned before the UI work runs, so a second startCamera arriving in
			// between is already rejected as "Camera already started".
			fragment = new LiveBroadcastActivity();
			fragment.initialize(_configDict, streamConfig, this);
			fragment.setLogLevel(_logLevel);
			fragment.setRect(computedX, computedY, computedWidth, computedHeight);
			fragment.setDefaultCamera(defaultCamera);

			final CallbackContext cb = callbackContext;
			// View and fragment changes run on the UI thread. Success is reported only after the
			// transaction is committed there, not when this method returns.
			cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Create our container layout
						FrameLayout containerView = cordova.getActivity().findViewById(containerViewId);
						// The container is created once and added over the whole activity content.
						if(containerView == null) {
							containerView = new FrameLayout(cordova.getActivity().getApplicationContext());
							containerView.setId(containerViewId);

							FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							cordova.getActivity().addContentView(containerView, containerLayoutParams); 
						}


						// Bring either the preview or the WebView to the front
						if(!toBack) {
							containerView.setAlpha(opacity);
							containerView.bringToFront();
						}
						else {
							webView.getView().setBackgroundColor(Color.TRANSPARENT);
							((ViewGroup)webView.getView()).bringToFront();
						}


						// Add the view
						FragmentManager fragmentManager = cordova.getActivity().getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						// The fragment goes into the container found by its id, so the container
						// must exist before this line.
						fragmentTransaction.add(containerView.getId(), fragment);
						fragmentTransaction.commit();
						Log.d(TAG, "CameraPreview startCamera success 1");
						cb.success("Camera started");
					}  
				});

		}
		else {
			Log.d(TAG, "CameraPreview startCamera error 2" );
			callbackContext.error("Invalid number of parameters");
		}
	}

	/**
	 * Reports success even when no preview exists; _stopOnPause keeps its last value.
	 */
	private void stopCamera(CallbackContext callbackContext) {
		Log.d(TAG, "CameraPreview stopCamera");
		if(fragment != null) {
			FragmentManager fragmentManager = cordova.getActivity().getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(fragment);
			fragmentTransaction.commit();
			fragment = null;
		}

		callbackContext.success();
	}
  
	private void switchCamera(CallbackContext callbackContext) {
		Log.d(TAG, "CameraPreview switchCamera");
		// Like the following handlers, this does nothing beyond the "No preview" error when no
		// fragment exists.
		if (this.hasView(callbackContext)) {
			fragment.switchCamera();
			callbackContext.success();
		}
	}

	private void startBroadcast(CallbackContext callbackContext) {
		Log.d(TAG, "LiveBroadcastPlugin startBroadcast");
		if (this.hasView(callbackContext)) {
			fragment.startBroadcasting();
			callbackContext.success();
		}
	}

	private void stopBroadcast(CallbackContext callbackContext) {
		Log.d(TAG, "LiveBroadcastPlugin stopBroadcast");
		if (this.hasView(callbackContext)) {
			fragment.stopBroadcasting();
			callbackContext.success();
		}
	}

	private void enableLight(JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "LiveBroadcastPlugin enableLight");
		if (this.hasView(callbackContext)) {
			try {
				// A missing or non-boolean argument raises JSONException, whose message becomes
				// the error reply.
				boolean enable = args.getBoolean(0);
				fragment.enableLight(enable);
				callbackContext.success();	
			}
			catch (JSONException e) {
				callbackContext.error(e.getMessage());
			}
		}
	}

	private void muteAudio(JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "LiveBroadcastPlugin muteAudio");
		if (this.hasView(callbackContext)) {
			try {
				boolean mute = args.getBoolean(0);
				fragment.muteAudio(mute);
				callbackContext.success();
			}
			catch (JSONException e) {
				callbackContext.error(e.getMessage());
			}
		}
	}

	private void showCamera(CallbackContext callbackContext) {
		Log.d(TAG, "LiveBroadcastPlugin showCamera");
		// Show and hide only change visibility; the fragment and its camera state remain until
		// stopCamera.
		if (this.hasView(callbackContext)) {
			FragmentManager fragmentManager = cordova.getActivity().getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(fragment);
			fragmentTransaction.commit();
			callbackContext.success();	
		}
	}

	private void hideCamera(CallbackContext callbackContext) {
		Log.d(TAG, "LiveBroadcastPlugin hideCamera");
		if (this.hasView(callbackContext)) {
			FragmentManager fragmentManager = cordova.getActivity().getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(fragment);
			fragmentTransaction.commit();
			callbackContext.success();	
		}
	}

	private void registerStatusCallback(CallbackContext callbackContext) {
		// No result is sent now; the context stays pending until onStatusChange pushes results
		// with keepCallback set.
		this._statusCallback = callbackContext;

		return;
	}
	
	private void setLogLevel(JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "LiveBroadcastPlugin setLogLevel");

		try {
			// The level is stored for future fragments and applied at once to a running one.
			int logLevel = args.getInt(0);
			_logLevel = logLevel;
			if( fragment != null ) fragment.setLogLevel(_logLevel);

			callbackContext.success();
		}
		catch (JSONException e) {
			callbackContext.error(e.getMessage());
		}
	}

	@Override
	public void onStatusChange(String state) {
		// Status changes are dropped when no status callback is registered. Otherwise the page
		// receives {"state": state} and the callback stays open.
		if( this._statusCallback != null ) {
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("state", state);

			String result = "";
			try
			{
				ObjectMapper mapper = new ObjectMapper();
	   	        result = mapper.writeValueAsString(resultMap);
	            
	   	    }
	   	    catch(JsonProcessingException ex)
	   	    {
	   	    }

		    PluginResult  pluginResult = new PluginResult(PluginResult.Status.OK, result);
		    pluginResult.setKeepCallback(true);
		    this._statusCallback.sendPluginResult(pluginResult);
		}
	}

    @Override
    public void processError(LiveBroadcastError code) {
        // The shorter overloads default to a null message and a kept-open callback.
        this.processError(code, null);
    }

    @Override
    public void processError(LiveBroadcastError code, String msg) {
        this.processError(code, msg, true);
    }

    @Override
    public void processError(LiveBroadcastError code, String msg, boolean keepCallback) {
    	// Errors are dropped until configure has supplied a callback.
    	if (_errorCallback != null) {
    	   	Integer numCode = new Integer(code.getErrorCode());
    	   	Map<String, Object> resultMap = new HashMap<String, Object>();
			// The payload is {"code": n, "message": msg}, sent with an OK status, so the page must
			// tell errors apart by the code field rather than by the Cordova status.
			resultMap.put("code", numCode);
			resultMap.put("message", msg);

    		String result = "";
    		try
    		{
    		    ObjectMapper mapper_p = new ObjectMapper();
                result = mapper_p.writeValueAsString(resultMap);
    		}
    		catch(JsonProcessingException ex)
    		{
    		}

    		PluginResult resultObj = new PluginResult(PluginResult.Status.OK, result);
    		resultObj.setKeepCallback(keepCallback);
    		_errorCallback.sendPluginResult(resultObj);
    	}
    }
}
