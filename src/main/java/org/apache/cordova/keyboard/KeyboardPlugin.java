/*
 * Watches the activity's root view for layout changes, estimates how much of the window the soft
 * keyboard covers, and fires 'native.keyboardshow' or 'native.keyboardhide' window events into the
 * web view. initialize registers a global layout listener that remembers the last measured
 * difference between callbacks to detect transitions, and re-applies fullscreen flags when the
 * keyboard hides. execute only acknowledges "updateStateForKeyboard".
 */
package org.apache.cordova.keyboard;

import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class KeyboardPlugin extends CordovaPlugin {
  public static final String TAG = "KeyboardPlugin";

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    Log.d(TAG, "initialize");

        DisplayMetrics dm = new DisplayMetrics();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Dividing by density puts the 100 threshold in density-independent units, e.g. a 600 px
        // difference at density 2.0 becomes 300.
        final float density = dm.density;

        final CordovaWebView appView = webView;
        final View rootView = cordova.getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getRootView();

        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept across layout callbacks; starting at 0 means the first difference above 100
            // counts as a show.
            int previousHeightDiff = 0;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                // Get the difference in pixels between this view and the screen
                int heightDiff = rootView.getRootView().getHeight() - r.bottom;

                // Make relative to number of dpi screen has
                int pixelHeightDiff = (int) (heightDiff / density);

                // Fires again whenever the covered height changes while still above 100, e.g. from
                // 300 to 320.
                if (pixelHeightDiff > 100 && pixelHeightDiff != previousHeightDiff) {
                    Log.d(TAG, "call keyboardshow");
                    // Both heights are sent as percentages of the root view height, e.g. r.top 48
                    // on a 1920 px view gives 2.5.
                    float statusBarHeight = ((float)r.top / rootView.getRootView().getHeight()) * 100; 
                    float keyboardHeight = ((float)heightDiff / rootView.getRootView().getHeight()) * 100;
                    appView.sendJavascript("cordova.fireWindowEvent('native.keyboardshow', { 'keyboardHeight':"+Float.toString(keyboardHeight)+",'statusBarHeight':"+Float.toString(statusBarHeight)+"});");
                } else {
                // Hide needs a drop of more than 100 from the previous value, e.g. 300 to 0;
                // smaller drops fire nothing.
                if (pixelHeightDiff != previousHeightDiff && (previousHeightDiff - pixelHeightDiff) > 100) {
                    Log.d(TAG, "call keyboardhide");
                    appView.sendJavascript("cordova.fireWindowEvent('native.keyboardhide')");
                    // Re-apply immersive fullscreen flags or plain fullscreen on older versions
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        cordova.getActivity().getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    } else {
                        cordova.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }}
                // Stored after every layout, even when no event fired, so the next comparison uses
                // the latest measurement.
                previousHeightDiff = pixelHeightDiff;
            }
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
  }

  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
    Log.d(TAG, "execute action=" + action);
    // Any other action returns false, which Cordova reports to JavaScript as an invalid action.
    boolean result = false;

    if (action.equals("updateStateForKeyboard")) {
        callbackContext.success();
        result = true;
      } else {
      Log.d(TAG, "execute error. missing action=" + action);
    }
    return result;
  }
}
