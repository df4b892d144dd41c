/*
 * Embeds a live camera broadcast in a fragment using the GoCoder SDK. The host calls initialize
 * (and optionally setRect and setDefaultCamera); then onCreateView inflates the layout, and
 * setupBroadcaster reads the connection and encoding settings, starts the SDK, places the camera
 * view and builds the broadcast configuration. The fragment lifecycle then resumes or pauses the
 * preview, while startBroadcasting and stopBroadcasting start or end streaming with the
 * configuration built earlier. Errors and status changes go back to the host through
 * LiveBroadcastCallbackDelegate, and this fragment is the SDK's status callback. The JSON
 * dictionaries, rectangle and default camera are read when the view is created, so they must be
 * set before then.
 */
package com.teldalio;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.wowza.gocoder.sdk.api.WowzaGoCoder;
import com.wowza.gocoder.sdk.api.broadcast.WZBroadcast;
import com.wowza.gocoder.sdk.api.broadcast.WZBroadcastConfig;
import com.wowza.gocoder.sdk.api.configuration.WZMediaConfig;
import com.wowza.gocoder.sdk.api.devices.WZAudioDevice;
import com.wowza.gocoder.sdk.api.devices.WZCamera;
import com.wowza.gocoder.sdk.api.devices.WZCameraView;
import com.wowza.gocoder.sdk.api.errors.WZError;
import com.wowza.gocoder.sdk.api.errors.WZStreamingError;
import com.wowza.gocoder.sdk.api.logging.WZLog;
import com.wowza.gocoder.sdk.api.status.WZState;
import com.wowza.gocoder.sdk.api.status.WZStatus;
import com.wowza.gocoder.sdk.api.status.WZStatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveBroadcastActivity extends Fragment implements WZStatusCallback {

	private static final String TAG = "JLEE CameraActivity";
	
	/**
	 * Holds a Camera.CameraInfo facing constant for the camera to show first. initialize resets it
	 * to front, and only setDefaultCamera changes it after that.
	 */
	public int defaultCamera;
	/**
	 * Index of the first device camera whose facing matches defaultCamera, found by
	 * setDefaultCameraId. It stays 0 if no camera ever matched.
	 */
	private int defaultCameraId;

	/**
	 * Assigned in setupBroadcaster and given the size and offset from setRect.
	 */
	public FrameLayout frameContainerLayout;

	/*
	 Define JSON configuration data.
	 This MUST be provided by the application
	 _configDict		SDK configuration data	
	 _broadcastConfigDict	broadcast configuration data
	 */
	JSONObject _configDict;
	JSONObject _broadcastConfigDict;
	private LiveBroadcastCallbackDelegate _callbackDelegate;  /* callback functions */

	/**
	 * Null until SDK initialization succeeds in setupBroadcaster; muteAudio tests this null to
	 * report WZ_CameraNotRunning.
	 */
	private WowzaGoCoder goCoder;
	private WZAudioDevice goCoderAudioDevice;
	/**
	 * These stay null when setup stops early on missing configuration or a failed SDK init, so the
	 * public controls test the view or config for null before using them.
	 */
	private WZBroadcast goCoderBroadcaster;
	private WZBroadcastConfig goCoderBroadcastConfig;
	private WZCameraView goCoderCameraView;
	
	/**
	 * Decoded from the broadcast dictionary by setScreenSize, setOrientation and setScaleMode, and
	 * applied in setupBroadcaster.
	 */
	private WZMediaConfig _screenSizePreset;
	private int _orientation;
	private int _scaleMode;
	

	/**
	 * Offset and size of the preview container in pixels. They are read only by setupBroadcaster,
	 * so setRect must run before the view is created.
	 */
	public int x,y;
	public int width, height;

	private int cameraCurrentlyLocked;   // the id of the camera being locked
	/**
	 * Refreshed from Camera.getNumberOfCameras each time setDefaultCameraId runs.
	 */
	private int numberOfCameras;         // the numbers of cameras on the device
		

	/**
	 * Root view from onCreateView; setupBroadcaster and onResume find child views in it, so both
	 * need onCreateView to have run.
	 */
	private View view;
	/**
	 * Layout and id resources are resolved by name at runtime through getIdentifier against this
	 * package.
	 */
	private String appResourcesPackage;
	
	/*
	 Initialize the SDK parameters 
	 */
	public void initialize(JSONObject configDict, JSONObject broadcastConfig, LiveBroadcastCallbackDelegate del) {

		// Must run before the view is created, because setupBroadcaster dereferences _configDict
		// and _callbackDelegate. A null _configDict throws NullPointerException, which the
		// JSONException catch does not handle. It also resets defaultCamera, so setDefaultCamera
		// must be called after it.
		Log.d(TAG, "CameraActivity LiveBroadcastActivity()");
		// The front camera is the default unless setDefaultCamera overrides it.
		defaultCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

		this.setConfiguration(configDict);
		this.setBroadcastConfiguration(broadcastConfig);
		_callbackDelegate = del;

	}
	
	/**
	 * Stores the dictionary as given, with no null replacement, unlike the broadcast dictionary;
	 * its keys are read only when setupBroadcaster runs.
	 */
	public void setConfiguration(JSONObject configDict)  {
	
		_configDict = configDict;
	}

	public void setBroadcastConfiguration(JSONObject broadcastConfigDict)  {
		
		_broadcastConfigDict = broadcastConfigDict;
		// A null dictionary becomes empty, so the lookups below yield their fallback of 0 and
		// select the default size, orientation and scale mode.
		if (_broadcastConfigDict == null){
			_broadcastConfigDict = new JSONObject();
		}
		// optInt gives 0 for absent or non-numeric values; for example {"size":2} alone yields the
		// 640x480 preset, orientation 3 and scale mode 1.
		int orient = _broadcastConfigDict.optInt("orientation", 0);
		int scale = _broadcastConfigDict.optInt("scaleMode", 0);
		int size = _broadcastConfigDict.optInt("size", 0);
		
		this.setOrientation(orient);
		this.setScaleMode(scale);
		this.setScreenSize(size);
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "CameraActivity onCreateView");

		// The package name lets getIdentifier find the camera_activity layout here and the child
		// ids used later.
		appResourcesPackage = getActivity().getPackageName();

		int fragId = getResources().getIdentifier("camera_activity", "layout", appResourcesPackage);
		view = inflater.inflate(fragId, container, false);
		
		// Setup runs after inflation because it looks up frame_container and video_view inside
		// view.
		this.setupBroadcaster();
		return view;
	}
	
	
	/**
	 * Only stores the rectangle; it takes effect when setupBroadcaster next runs, which happens at
	 * view creation.
	 */
	public void setRect(int x, int y, int width, int height) {
		
		Log.d(TAG, "CameraActivity setRect");
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	
	/**
	 * Maps a numeric size code to an SDK frame-size preset; 0 and any code outside 1 to 9 fall
	 * back to 1280x720, the same as code 3.
	 */
	private void setScreenSize(int screenSize)  {
		
		switch (screenSize)  {
	    	case 1:
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_352x288;
	    		break;
	    	case 2:
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_640x480;
	    		break;
	    	case 3:
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_1280x720;
	    		break;
	    	case 4:
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_1920x1080;
	    		break;
	    	case 5:
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_3840x2160;
	    		break;
	    	case 6:
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_176x144;
	    		break;
	    	case 7:
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_320x240;
	    		break;
	    	case 8:
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_960x540;
	    		break;
			case 9:
				_screenSizePreset = WZMediaConfig.FRAME_SIZE_1440x1080;
				break;
	    	default :
	    		_screenSizePreset = WZMediaConfig.FRAME_SIZE_1280x720;
	    		break;
			 }
		
		Log.d(TAG, "CameraActivity _screenSizePreset = " + _screenSizePreset.toString());
	}
	
	/**
	 * Codes 1 and 2 pass through; every other value, including the fallback 0, becomes 3, which
	 * setupBroadcaster passes to setOrientationBehavior.
	 */
	private void setOrientation(int orient)  {
		
		switch (orient)  {
    	case 1:
    		_orientation = 1;
    		break;
    	case 2:
    		_orientation = 2;
    		break;
    	default :
    		_orientation = 3;
    		break;
		 }
		
		Log.d(TAG, "CameraActivity _orientation = " + _orientation);
	}
	
	/**
	 * Code 1 maps to scale mode 2 and every other code to 1; the result is applied to the camera
	 * view, not to the broadcast config.
	 */
	private void setScaleMode(int scale)  {
		
		switch (scale)  {
	    	case 1:
	    		_scaleMode = 2;  
	    		break;
	    	default :
	    		_scaleMode = 1;
	    		break;
			 }
		
			Log.d(TAG, "CameraActivity _scaleMode = " + _scaleMode);
	}

	
	/**
	 * Overrides only keys present in the dictionary, so absent keys keep what WZBroadcastConfig
	 * chose for the preset. The opt fallback applies only when a present value can't be read as
	 * the needed type; for example, "videoBitrate":"abc" sets 1500.
	 */
	private void updateBroadcastSettings(WZBroadcastConfig broadcastConfig){

		if (_broadcastConfigDict != null){

			if (_broadcastConfigDict.has("videoFrameRate")) {
				broadcastConfig.setVideoFramerate(_broadcastConfigDict.optInt("videoFrameRate", 30));
			}
			if (_broadcastConfigDict.has("videoKeyFrameInterval")) {
				broadcastConfig.setVideoKeyFrameInterval(_broadcastConfigDict.optInt("videoKeyFrameInterval", 30));
			}
			if (_broadcastConfigDict.has("videoBitrate")) {
				broadcastConfig.setVideoBitRate(_broadcastConfigDict.optInt("videoBitrate", 1500));
			}
			if (_broadcastConfigDict.has("videoBitrateLowBandwidthScalingFactor")) {
				// The double is narrowed to float for the SDK setter.
				broadcastConfig.setLowBandwidthScalingFactor((float)_broadcastConfigDict.optDouble("videoBitrateLowBandwidthScalingFactor", 0.75));
			}
			if (_broadcastConfigDict.has("videoFrameBufferSizeMultiplier")) {
				broadcastConfig.setFrameBufferSizeMultiplier(_broadcastConfigDict.optInt("videoFrameBufferSizeMultiplier", 4));
			}
			if (_broadcastConfigDict.has("videoFrameRateLowBandwidthSkipCount")) {
				broadcastConfig.setFrameRateLowBandwidthSkipCount(_broadcastConfigDict.optInt("videoFrameRateLowBandwidthSkipCount", 4));
			}
			if (_broadcastConfigDict.has("audioChannels")) {
				broadcastConfig.setAudioChannels(_broadcastConfigDict.optInt("audioChannels", 2));
			}
			if (_broadcastConfigDict.has("audioSampleRate")) {
				broadcastConfig.setAudioSampleRate(_broadcastConfigDict.optInt("audioSampleRate", 44100));
			}
			if (_broadcastConfigDict.has("audioBitrate")) {
				broadcastConfig.setAudioBitRate(_broadcastConfigDict.optInt("audioBitrate", 64000));
			}
			if (_broadcastConfigDict.has("adjustableBitrate")) {
				broadcastConfig.setABREnabled(_broadcastConfigDict.optBoolean("adjustableBitrate", false));
			}
			if (_broadcastConfigDict.has("videoRotation")) {
				broadcastConfig.setVideoRotation(_broadcastConfigDict.optInt("videoRotation", 0));
			}
		}
	}
	

	/*
	 Set up GoCoder SDK components to stream an H.264 encoded camera preview and AAC encoded audio captured from the device microphone
	 */
	private void setupBroadcaster(){
		Log.d(TAG, "CameraActivity createCameraPreview START");
		String goCoderLicenseKey = null;
		String goCoderHostAddress = null;
		int goCoderPortNumber = 0;
		String goCoderApplicationName = null;
		String goCoderStreamName = null;
		String goCoderUsername = null;
		String goCoderPassword = null;
		
		// getString and getInt throw at the first absent key, so that key and every later one stay
		// null or 0. Because user and pass come last, leaving them out still passes the check
		// below, with null credentials.
		try {
			goCoderLicenseKey = _configDict.getString("license");
			goCoderHostAddress = _configDict.getString("host");
			goCoderPortNumber = _configDict.getInt("port");
			goCoderApplicationName = _configDict.getString("application");
			goCoderStreamName = _configDict.getString("stream");
			goCoderUsername = _configDict.getString("user");
			goCoderPassword = _configDict.getString("pass");
		} catch (JSONException e) {
			// missing entries are left null and checked below
		} 

	    // Ensure the minimum set of configuration settings have been specified necessary to
	    // initiate a broadcast streaming session
	    if (goCoderLicenseKey == null || goCoderHostAddress == null || goCoderApplicationName == null || goCoderStreamName == null)
	      _callbackDelegate.processError(LiveBroadcastError.WZ_ConfigDataMissing);
	    else {
	    	// Initialize the GoCoder SDK
			goCoder = WowzaGoCoder.init(this.getActivity().getApplicationContext(), goCoderLicenseKey);
			// A null result means init failed; the reason comes from getLastError and is forwarded
			// to the host with WZ_GoCoderNotInitialized.
			if ( goCoder == null ) {
				// If initialization failed, retrieve the last error and report it
				WZError goCoderInitError = WowzaGoCoder.getLastError();
				Log.d(TAG,"CameraActivity createCameraPreview GoCoder SDK error: " + goCoderInitError.getErrorDescription());
				_callbackDelegate.processError(LiveBroadcastError.WZ_GoCoderNotInitialized, goCoderInitError.getErrorDescription());
			}
			else {
				
				// Recomputes the index of the camera matching defaultCamera before the preview is
				// placed.
				this.setDefaultCameraId();
				// The container takes setRect's width and height, and x and y become its left and
				// top margins.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						width, height);
				layoutParams.setMargins(x, y, 0, 0);
				
			    int fragId = getResources().getIdentifier("frame_container", "id", appResourcesPackage);
			    frameContainerLayout = view.findViewById(fragId);
				frameContainerLayout.setLayoutParams(layoutParams);
				
			    int videoviewId = getResources().getIdentifier("video_view", "id", appResourcesPackage);
				goCoderCameraView = view.findViewById(videoviewId);
				
				// If the view's current camera faces differently from defaultCamera, one switch is
				// attempted; with only one camera, switchCamera does nothing and the preview keeps
				// it.
				if(goCoderCameraView.getCamera().getDirection() != defaultCamera){
					switchCamera();
				}
				goCoderCameraView.setScaleMode(_scaleMode);


				// Create an audio device instance for capturing and broadcasting audio
				goCoderAudioDevice = new WZAudioDevice();
	
				// Create a broadcaster instance
				goCoderBroadcaster = new WZBroadcast();
	
				Log.d(TAG,"CameraActivity createCameraPreview goCoderBroadcaster");

				// Order matters: the preset and orientation seed the config, dictionary overrides
				// come next and so replace preset defaults, and connection settings are added
				// last.
				goCoderBroadcastConfig = new WZBroadcastConfig(_screenSizePreset);
				goCoderBroadcastConfig.setOrientationBehavior(_orientation);
				
				this.updateBroadcastSettings(goCoderBroadcastConfig);
				
				Log.d(TAG,"CameraActivity createCameraPreview goCoderBroadcastConfig");
				
				// Set the connection properties for the target Wowza Streaming Engine server or Wowza Cloud account
				goCoderBroadcastConfig.setHostAddress(goCoderHostAddress);
				goCoderBroadcastConfig.setPortNumber(goCoderPortNumber);
				goCoderBroadcastConfig.setApplicationName(goCoderApplicationName);
				goCoderBroadcastConfig.setStreamName(goCoderStreamName);
				goCoderBroadcastConfig.setUsername(goCoderUsername);
				goCoderBroadcastConfig.setPassword(goCoderPassword);

				// The camera view and audio device become the config's video and audio sources.
				goCoderBroadcastConfig.setVideoBroadcaster(goCoderCameraView);
				goCoderBroadcastConfig.setAudioBroadcaster(goCoderAudioDevice);

				Log.d(TAG,"CameraActivity createCameraPreview goCoderBroadcastConfig DONE");				
				// Logs the effective values after every override, so they show what the SDK will
				// actually use.
				Log.d(TAG,"01 goCoder.config videoFrameRate = "+goCoderBroadcastConfig.getVideoFramerate());
				Log.d(TAG,"02 goCoder.config videoKeyFrameInterval = "+goCoderBroadcastConfig.getVideoKeyFrameInterval());
				Log.d(TAG,"03 goCoder.config videoBitrate = "+goCoderBroadcastConfig.getVideoBitRate());
				Log.d(TAG,"04 goCoder.config videoBitrateLowBandwidthScalingFactor = "+goCoderBroadcastConfig.getLowBandwidthScalingFactor());
				Log.d(TAG,"05 goCoder.config videoFrameBufferSizeMultiplier = "+goCoderBroadcastConfig.getFrameBufferSizeMultiplier());
				Log.d(TAG,"06 goCoder.config videoFrameRateLowBandwidthSkipCount = "+goCoderBroadcastConfig.getFrameRateLowBandwidthSkipCount());
				Log.d(TAG,"07 goCoder.config audioChannels = "+goCoderBroadcastConfig.getAudioChannels());
				Log.d(TAG,"08 go Coder.config audioSampleRate = "+goCoderBroadcastConfig.getAudioSampleRate());
				Log.d(TAG,"09 goCoder.config audioBitrate = "+goCoderBroadcastConfig.getAudioBitRate());
				Log.d(TAG,"10 goCoder.config isABREnabled = "+goCoderBroadcastConfig.isABREnabled());
				Log.d(TAG,"11 goCoder.config videoRotation = "+goCoderBroadcastConfig.getVideoRotation());

				Log.d(TAG,"goCoder.config videoEnabled = "+goCoderBroadcastConfig.isVideoEnabled());
				Log.d(TAG,"goCoder.config audioEnabled = "+goCoderBroadcastConfig.isAudioEnabled());
				Log.d(TAG,"goCoder.config videoWidth = "+goCoderBroadcastConfig.getVideoFrameWidth());
				Log.d(TAG,"goCoder.config videoHeight = "+goCoderBroadcastConfig.getVideoFrameHeight());
				Log.d(TAG,"goCoder.config broadcastVideoOrientation = "+goCoderBroadcastConfig.getOrientationBehavior());
				Log.d(TAG,"goCoder.config broadcastScaleMode = "+goCoderCameraView.getScaleMode());
				Log.d(TAG,"goCoder.config frameSize = (" + goCoderBroadcastConfig.getVideoFrameSize().width + ", " +  goCoderBroadcastConfig.getVideoFrameSize().height + ")");
				Log.d(TAG,"goCoder.config videoProfileLevel = "+ (goCoderBroadcastConfig.getVideoProfileLevel() == null ? "null":goCoderBroadcastConfig.getVideoProfileLevel().toString()));
			}
	    }
	}

	// Set default camera (front or back)
	public void setDefaultCamera(String defaultString){
		// Any string other than exactly "front" selects the back camera, and a null argument
		// throws. It affects the first camera only if called after initialize and before view
		// creation.
		defaultCamera = defaultString.equals("front") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

	}

	/**
	 * Scans cameras in index order and keeps the first with the wanted facing; for example, with
	 * back at 0 and front at 1, a front default gives 1. If nothing matches, the previous index
	 * remains.
	 */
	private void setDefaultCameraId() {

		/*
		determine the number of cameras on the device
		*/
		numberOfCameras = Camera.getNumberOfCameras();
		int camId = defaultCamera == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo cameraInfo  = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; ++i){
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == camId) {
				defaultCameraId = i;
				break;
			}
		}
	}


	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG, "CameraActivity onResume");
		// Null when setup never reached the camera view. A paused preview is resumed; otherwise a
		// new preview is started.
		if (goCoderCameraView != null) {
			if (goCoderCameraView.isPreviewPaused()) {
				goCoderCameraView.onResume();
			} else {
				goCoderCameraView.startPreview();
			}
		}
		
		cameraCurrentlyLocked = defaultCameraId;
		Log.d(TAG, "cameraCurrentlyLocked:" + cameraCurrentlyLocked);


	    // This local container shadows the field but is the same frame_container view, looked up
	    // again.
	    int fragId = getResources().getIdentifier("frame_container", "id", appResourcesPackage);
	    final FrameLayout frameContainerLayout = view.findViewById(fragId);
	    
	    ViewTreeObserver viewTreeObserver = frameContainerLayout.getViewTreeObserver();
	    
	    // The listener removes itself on its first layout pass, so each resume sizes the camera
	    // container once.
	    if (viewTreeObserver.isAlive()) {

	        // once laid out, size the camera container to the frame container and center it
	        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	            @SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
	            	
	    	        // Layout can fire after the fragment is detached, when getResources would
	    	        // throw, so isAdded guards the resizing.
	    	        if (isAdded()) 
	    	        {
		    			
	    	        	Log.d(TAG,"check if attached to activity => YES");
	    				
	            		frameContainerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						frameContainerLayout.measure(0, 0);

		            	int fragId = getResources().getIdentifier("frame_camera_cont", "id", appResourcesPackage);
						RelativeLayout frameCamContainerLayout = view.findViewById(fragId);
						
						// frame_camera_cont takes the laid-out size of frame_container and is
						// centred inside it.
						FrameLayout.LayoutParams camViewLayout = new FrameLayout.LayoutParams(frameContainerLayout.getWidth(), frameContainerLayout.getHeight());
						camViewLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
						
						frameCamContainerLayout.setLayoutParams(camViewLayout);
	    	        }
	    	        else 
	    	        {
	    	        	Log.d(TAG,"check if attached to activity => NO");
	    	        }
	            }

	        });

	    }
        
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.d(TAG, "CameraActivity onPause");
		// Refreshes defaultCameraId so the next onResume copies an index that reflects any
		// setDefaultCamera call made since setup.
		this.setDefaultCameraId();
		// The preview is paused in the background. onResume resumes it.
		if (goCoderCameraView != null) {
			goCoderCameraView.onPause();
		}
	}
	
	
	/**
	 * Toggles the camera only when the view reports more than one; before setup it only logs.
	 */
	public void switchCamera() {
		Log.d(TAG,"LiveBroadcastActivity switchCamera");
		if(goCoderCameraView == null){
			Log.d(TAG,"LiveBroadcastActivity switchCamera goCoderBroadcastConfig == null");
		}else{
			if (goCoderCameraView.getCameras().length > 1) {
				Log.d(TAG,"LiveBroadcastActivity switchCamera 1");
				goCoderCameraView.switchCamera();
			}
		}
	}

	public void startBroadcasting(){
		
		Log.d(TAG, "LiveBroadcastPlugin startBroadcast");
		// A null config means setup never completed. The broadcaster is created before the config,
		// so a non-null config also means goCoderBroadcaster exists.
		if(goCoderBroadcastConfig == null){
			Log.d(TAG,"LiveBroadcastActivity startBroadcast goCoderBroadcastConfig == null");
			return;
		}
		// Ensure the minimum set of configuration settings have been specified necessary to
		// initiate a broadcast streaming session
		WZStreamingError configValidationError = goCoderBroadcastConfig.validateForBroadcast();
		// A validation failure is only logged; no error reaches the delegate.
		if (configValidationError != null) {
			Log.d(TAG,"LiveBroadcastActivity startBroadcast 1");
		}
		else if ( ! goCoderBroadcaster.getStatus().isRunning() ) {
			// Start is skipped while a broadcast is running, so repeated calls don't restart it.
			// Status then arrives through onWZStatus, because this fragment is passed as the
			// callback.
			Log.d(TAG,"LiveBroadcastActivity startBroadcast 2");

			// Start streaming
			goCoderBroadcaster.startBroadcast(goCoderBroadcastConfig, this);

		}

	}


	public void stopBroadcasting(){
		Log.d(TAG, "LiveBroadcastPlugin stopBroadcast");
		
		if(goCoderBroadcastConfig == null){
			Log.d(TAG,"LiveBroadcastActivity stopBroadcast goCoderBroadcastConfig == null");
			return;
		}
		// Ensure the minimum set of configuration settings have been specified necessary to
		// initiate a broadcast streaming session
		WZStreamingError configValidationError = goCoderBroadcastConfig.validateForBroadcast();

		if (configValidationError != null) {
			Log.d(TAG,"LiveBroadcastActivity stopBroadcast 1");
		}
		else if ( goCoderBroadcaster.getStatus().isRunning() ) {
			// Stop the broadcast that is currently running
			Log.d(TAG,"LiveBroadcastActivity stopBroadcast 2");
			// Ends only a running broadcast; the stopping and idle states are again reported
			// through onWZStatus.
			goCoderBroadcaster.endBroadcast(this);
		}

	}


	public void enableLight(boolean enable) {
		if(goCoderCameraView == null){
			_callbackDelegate.processError(LiveBroadcastError.WZ_CameraNotRunning);
		}
		else{
			WZCamera activeCamera = goCoderCameraView.getCamera();
			// The torch is changed only when its state differs from the request, so repeated calls
			// do nothing.
			if (activeCamera.isTorchOn() != enable)
				activeCamera.setTorchOn(enable);
		}
	}
	

	public void muteAudio(boolean mute) {
		// goCoder is null until SDK initialization succeeds, and the host then gets
		// WZ_CameraNotRunning.
		if (goCoder == null) {
			_callbackDelegate.processError(LiveBroadcastError.WZ_CameraNotRunning);
		}
		else if (mute)
			goCoder.muteAudio();
		else
			goCoder.unmuteAudio();
	}
	
	public void setLogLevel(int logLevel) {
		Log.d(TAG, "LiveBroadcastActivity setLogLevel :" + logLevel);
		// The level is set before the shared logger is registered, so SDK messages through it are
		// filtered from the first one.
		LiveBroadcastLogger.getInstance().setLogLevel(logLevel);
		WZLog.registerLogger(LiveBroadcastLogger.getInstance());
	}

	// The callback to notify on broadcast status changes and errors.
	public interface LiveBroadcastCallbackDelegate {
		void processError(LiveBroadcastError error);
		void processError(LiveBroadcastError error, String message);
		void processError(LiveBroadcastError error, String message, boolean staticError);
		void onStatusChange(final String status);
	}

	
	/*****************************************************************************************************
	*  Override callbacks for WZStatusCallback 
	*
	******************************************************************************************************/
	@Override
	public void onWZStatus(final WZStatus goCoderStatus){
		// The message built here is used only for the local log line.
		StringBuffer statusMessage = new StringBuffer("Broadcast status: ");

		switch (goCoderStatus.getState()) {
			case WZState.STARTING:
				statusMessage.append("Broadcast initialization");
				break;
			case WZState.READY:
				statusMessage.append("Ready to begin streaming");
				break;
			case WZState.RUNNING:
				statusMessage.append("Streaming is active");
				break;
			case WZState.STOPPING:
				statusMessage.append("Broadcast shutting down");
				break;
	    case WZState.IDLE:
		    statusMessage.append("The broadcast is stopped");
		    break;
			// States other than the five listed return early, so the delegate isn't notified of
			// them.
			default:
				return;
		}
		Log.d(TAG, "LiveBroadcastPlugin onWZStatus: " + statusMessage);
		// The delegate receives the SDK's label for the state, not the message built above.
		_callbackDelegate.onStatusChange(WZState.toLabel(goCoderStatus.getState()));
	}

	 @Override
	    public void onWZError(final WZStatus goCoderStatus){
	        // Every SDK error reaches the host as WZ_GoCoderError, with the description of the
	        // status's last error.
	        _callbackDelegate.processError(LiveBroadcastError.WZ_GoCoderError, goCoderStatus.getLastError().getErrorDescription());
	    }

	}
