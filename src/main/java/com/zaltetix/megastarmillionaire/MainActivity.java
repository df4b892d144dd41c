/*
 * Cordova host activity. It registers itself with MSMUtils, builds the splash, device id and
 * analytics helpers, loads the analytics URL and then the launch page. It turns raw sensor degrees
 * into one of four orientations and pushes each change to the page as an orientationDidChange
 * call. Across a pause and resume, it sends a suspend event and then a matching resume event to
 * analytics.
 */
package com.zaltetix.megastarmillionaire;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;

import com.zaltetix.megastarmillionaire.analytics.MSMAnalytics;
import com.zaltetix.megastarmillionaire.deviceid.MSMUniqueDeviceId;
import com.zaltetix.megastarmillionaire.splashscreen.MSMSplashScreen;
import com.zaltetix.megastarmillionaire.utils.MSMUtils;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    private static final String TAG = "MainActivity";

    private OrientationEventListener mOrientationListener;
    /**
     * Starts as Portrait; checkOrientation picks its thresholds from this value, and only
     * sendOrientationToWebview changes it.
     */
    private Statics.Orientation currentOrientation = Statics.Orientation.Portrait;

    private MSMSplashScreen splashScreen;
    private MSMUniqueDeviceId deviceIdManager;
    private MSMAnalytics analyticsManager;

    /**
     * Makes onResume send resume only after a real pause, so the first onResume after creation
     * sends nothing.
     */
    private boolean hasPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity onCreate");
        MSMUtils.setActivity(this);
        splashScreen = new MSMSplashScreen(this);
        deviceIdManager = new MSMUniqueDeviceId(this);
        analyticsManager = new MSMAnalytics(this);
        analyticsManager.loadUrl();
        loadUrl(launchUrl);

        // handle orientation change
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                checkOrientation(orientation);
            }
        };

        // On devices without a usable sensor the listener stays off, and the page keeps the
        // initial Portrait value.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

    }

    /**
     * Uses different thresholds for each current orientation, so a switch needs a clear turn and
     * small wobble near a boundary does not flip back and forth. For example, from Portrait, 70
     * degrees goes to LandscapeRight, but from LandscapeRight the reading must drop below 27 to
     * return, so 40 stays LandscapeRight.
     */
    private void checkOrientation(int orientation) {
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (currentOrientation == Statics.Orientation.Portrait) {
                // From Portrait: 68 to 179 goes to LandscapeRight, 180 to 296 goes to
                // LandscapeLeft, and 0 to 67 or 297 to 359 stays Portrait.
                if (orientation > 67 && orientation < 180) {
                    sendOrientationToWebview(Statics.Orientation.LandscapeRight);
                } else if (orientation < 297 && orientation >= 180) {
                    sendOrientationToWebview(Statics.Orientation.LandscapeLeft);
                }
            } else if (currentOrientation == Statics.Orientation.LandscapeLeft) {
                // From LandscapeLeft: 90 to 206 goes to PortraitReverse, 207 to 332 stays, and
                // below 90 or above 332 goes to Portrait.
                if (orientation <= 332 && orientation >= 90) {
                    if (orientation < 207 && orientation >= 90) {
                        sendOrientationToWebview(Statics.Orientation.PortraitReverse);
                    }
                } else {
                    sendOrientationToWebview(Statics.Orientation.Portrait);
                }
            } else if (currentOrientation == Statics.Orientation.PortraitReverse) {
                // From PortraitReverse: above 242 goes to LandscapeLeft, below 117 goes to
                // LandscapeRight, and 117 to 242 stays.
                if (orientation > 242) {
                    sendOrientationToWebview(Statics.Orientation.LandscapeLeft);
                } else if (orientation < 117) {
                    sendOrientationToWebview(Statics.Orientation.LandscapeRight);
                }
            } else if (currentOrientation == Statics.Orientation.LandscapeRight) {
                // From LandscapeRight: 153 to 269 goes to PortraitReverse, below 27 or 270 and up
                // goes to Portrait, and 27 to 152 stays.
                if (orientation > 152 && orientation < 270) {
                    sendOrientationToWebview(Statics.Orientation.PortraitReverse);
                } else if (orientation < 27 || orientation >= 270) {
                    sendOrientationToWebview(Statics.Orientation.Portrait);
                }
            } else {
                // Any other current value, such as Unknown, snaps to Portrait on the first known
                // reading.
                sendOrientationToWebview(Statics.Orientation.Portrait);
            }
        }
    }

    private void sendOrientationToWebview(Statics.Orientation orient) {
        // Repeated readings that map to the same orientation send nothing; a change to
        // LandscapeRight sends orientationDidChange(4).
        if (currentOrientation != orient) {
            currentOrientation = orient;
            String jsString = "orientationDidChange(" + orient.getValue() + ")";
            appView.sendJavascript(jsString);
        }
    }

    public MSMSplashScreen getMSMSplashScreen() {
        // Sets the splash screen up lazily on first request using the web view and preferences,
        // and returns null while setup fails, so callers must handle null.
        if (splashScreen.isReady() || splashScreen.setup(appView, preferences)) {
            return splashScreen;
        }
        return null;
    }

    public MSMUniqueDeviceId getDeviceIdManager() {
        return deviceIdManager;
    }

    public MSMAnalytics getAnalyticsManager() {
        return analyticsManager;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "MainActivity onPause");
        hasPaused = true;
        MSMAnalytics.getAnalyticsManager().sendAnalytics("suspend");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasPaused) {
            hasPaused = false;
            Log.d(TAG, "MainActivity onResume");
            MSMAnalytics.getAnalyticsManager().sendAnalytics("resume");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops sensor callbacks, which would otherwise keep calling into an activity that is
        // being destroyed.
        mOrientationListener.disable();
    }
}
