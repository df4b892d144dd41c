/*
 * Sends analytics events as HTTP GET requests to a URL read from a server config script. loadUrl
 * sets the URL from the plugin-installed www copy of the script, or else from the bundled asset,
 * and must run before sendAnalytics can send anything. Each send builds a map of the event, a
 * persistent counter, caller params and every device id from MSMUniqueDeviceId. It encodes the map
 * into the query string and fires the request on its own thread, ignoring the response. The
 * activity is held statically so getAnalyticsManager can reach the instance that the activity
 * owns.
 */
package com.zaltetix.megastarmillionaire.analytics;

import android.util.Log;

import com.zaltetix.megastarmillionaire.MainActivity;
import com.zaltetix.megastarmillionaire.deviceid.MSMUniqueDeviceId;
import com.zaltetix.megastarmillionaire.utils.MSMUtils;
import com.nordnetab.chcp.main.config.PluginInternalPreferences;
import com.nordnetab.chcp.main.model.PluginFilesStructure;
import com.nordnetab.chcp.main.storage.IObjectPreferenceStorage;
import com.nordnetab.chcp.main.storage.PluginInternalPreferencesStorage;
import com.nordnetab.chcp.main.utils.URLUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMAnalytics {
    public static final String TAG = "MSMAnalytics";

    public static final String KEY_EVENT = "event";
    public static final String KEY_EVENT_COUNTER = "eventCounterNative";


    /**
     * Static, so getAnalyticsManager and both URL loaders use the activity passed to the most
     * recently constructed instance.
     */
    private static MainActivity cordovaActivity = null;

    /**
     * Relative to a www folder. loadUrlFromWWW appends it to the installed folder, and
     * loadUrlFromResources appends it to the bundled "www" asset path.
     */
    private static final String configFilePath = "/js/server/ServerConfig.js";

    /**
     * Stays null until loadUrl finds a URL, and while it is null sendAnalytics sends nothing.
     */
    private String _analyticsUrl = null;
    private boolean _enabled = true;

    public MSMAnalytics(MainActivity activity) {
        cordovaActivity = activity;
    }

    /**
     * Returns null until some instance has been constructed and has stored the activity.
     */
    public static MSMAnalytics getAnalyticsManager() {
        return cordovaActivity == null ? null : cordovaActivity.getAnalyticsManager();
    }

    public void setEnabled(boolean enable) {
        _enabled = enable;
    }

    public void sendAnalytics(String event) {
        sendAnalytics(event, null);
    }

    public void sendAnalytics(String event, Map<String, String> params) {

        // Both checks happen at call time. When sending is disabled, the same missing-url message
        // is logged. The request itself runs on a new thread.
        if ((_analyticsUrl != null) && (_enabled))  {

            //send the event along using params we already have
            new Thread(new Runnable() {
                public void run(){
                    HashMap<String, String> data = new HashMap<>();
                    data.put(KEY_EVENT, event);
                    // The counter advances when the worker thread runs, so counter values follow
                    // the order in which threads run rather than the order of calls.
                    data.put(KEY_EVENT_COUNTER, Integer.toString(getEventCounter(true)));

                    if (params != null) {
                        // Added after the event and counter, so a param with either key replaces
                        // them. Device ids added next in turn replace any params of the same name.
                        data.putAll(params);
                    }

                    try {
                        // A JSONException stops the copy at the failing key, and the ids already
                        // added are kept.
                        JSONObject deviceIds = MSMUniqueDeviceId.getDeviceIdManager().getAllIds();

                        Iterator<String> keysItr = deviceIds.keys();
                        while (keysItr.hasNext()) {
                            String key = keysItr.next();
                            String value = deviceIds.getString(key);
                            data.put(key, value);
                        }
                    }
                    catch (JSONException ex) {
                        //do nothing
                    }


                    // The URL is read when the thread runs, so a loadUrl between the call and the
                    // run changes the target.
                    String urlWithParams = _analyticsUrl;
                    if (data != null && data.size() > 0) {
                        // Appends the whole map as a UTF-8 encoded query string built by MapQuery.
                        urlWithParams += ("?" + MapQuery.urlEncodeUTF8(data));
                    }

                    URL connectionURL = URLUtility.stringToUrl(urlWithParams);

                    BufferedReader in = null;
                    try {
                        // getInputStream sends the request. The body is read through and ignored,
                        // and any failure is only logged. The reader is closed either way.
                        URLConnection yc = connectionURL.openConnection();
                        in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            // Nothing to do here
                        }
                    }
                    catch (Exception ex) {
                        Log.d(TAG, "sendAnalytics ERROR: " +ex.getMessage());
                    }
                    finally {
                        if (in != null) {
                            try { in.close(); } catch (Exception ex) {}
                        }
                    }
                }
            }).start();
        }
        else {
            Log.d(TAG,"sendAnalytics ERROR: Missing url");
        }
    }

    /**
     * Returns the stored counter and, when increment is true, stores it plus one. For example,
     * stored "5" with increment true returns 5 and stores "6". A missing or unparsable value
     * counts as 0 and is written back even when increment is false. Synchronized on the class, as
     * each send runs on its own thread and every instance shares the stored counter.
     */
    private static synchronized int getEventCounter(boolean increment) {

        String counterStr = MSMUtils.LoadFromPreferences(KEY_EVENT_COUNTER);
        int eventCounter = 0;
        boolean save = increment;
        if (counterStr != null) {
            try {
                eventCounter = Integer.parseInt(counterStr);
            }
            catch (NumberFormatException ex) {
                counterStr = null;
                //do nothing
            }
        }

        if (counterStr == null) {
            save = true;
        }

        if (save) {
            // the stored value is advanced, the returned value is the one read before
            if (increment) {
                counterStr = Integer.toString(eventCounter + 1);
            }
            else {
                counterStr = Integer.toString(eventCounter);
            }
            MSMUtils.SaveToPreferences(KEY_EVENT_COUNTER, counterStr);
        }

        return eventCounter;
    }

    /**
     * The installed www copy wins. The bundled asset is used when that copy is absent or yields no
     * URL.
     */
    public void loadUrl() {

        _analyticsUrl = loadUrlFromWWW();
        if (_analyticsUrl == null) {
            _analyticsUrl = loadUrlFromResources();
        }
    }

    private String loadUrlFromWWW() {

        String url = null;
        IObjectPreferenceStorage<PluginInternalPreferences> pluginInternalPrefsStorage =
                new PluginInternalPreferencesStorage(cordovaActivity);

        PluginInternalPreferences pluginInternalPrefs = pluginInternalPrefsStorage.loadFromPreference();

        // The installed folder for the current release is read only when the plugin reports that a
        // www folder is installed.
        if ((pluginInternalPrefs != null) && pluginInternalPrefs.isWwwFolderInstalled()) {
            PluginFilesStructure fileStructure = new PluginFilesStructure(cordovaActivity, pluginInternalPrefs.getCurrentReleaseVersionName());
            try {

                String configFileFullPath = fileStructure.getWwwFolder() + configFilePath;
                File configFile = new File(configFileFullPath);
                // A missing file gives null without logging, which lets loadUrl fall back to the
                // asset.
                if (configFile.exists()) {

                    FileInputStream fileInputStream = new FileInputStream(configFile);
                    url = parseFileForURL(fileInputStream);
                    fileInputStream.close();
                }
            }
            catch(Exception ex) {
                Log.d(TAG, "loadUrlFromWWW Exception=" +ex.getMessage());
                ex.printStackTrace();
            }
        }

        return url;
    }

    private String loadUrlFromResources() {

        String url = null;


        try {
            // Assets are addressed from the assets root, hence the "www" prefix before the shared
            // path.
            InputStream inputStream = cordovaActivity.getAssets().open("www" + configFilePath);

            url = parseFileForURL(inputStream);
            inputStream.close();
        }
        catch(Exception ex) {
            Log.d(TAG, "loadUrlFromResources Exception=" +ex.getMessage());
            ex.printStackTrace();
        }

        return url;
    }

    /**
     * Treats the script as simple assignment lines, collects them into a key/value JSON object and
     * picks the URL from it. Returns null when no usable key is found.
     */
    private String parseFileForURL(InputStream inputStream ) {

        String url = null;

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

            String strLine;
            JSONObject config = new JSONObject();
            while ((strLine = br.readLine()) != null) {
                // Only lines with exactly one '=' are kept, so a value that itself contains '=' is
                // dropped.
                String[] seperatedValues = strLine.split("=");
                if (seperatedValues.length == 2) {

                    // Every occurrence of "var" is removed from the key, not just a leading
                    // keyword.
                    String key = seperatedValues[0].replace("var", "");
                    // Quotes and semicolons are stripped anywhere in the value. Example: var
                    // analyticsVersion = '2'; gives the key analyticsVersion with the value 2.
                    String value = seperatedValues[1].replace("\"", "");
                    value = value.replace("'", "");
                    value = value.replace(";", "");

                    key = key.trim();
                    value = value.trim();

                    if ((key.length() > 0) && (value.length() > 0)) {
                        // A later line with the same key replaces the earlier value.
                        config.put(key, value);
                    }
                }
            }
            br.close();

            // A direct analyticsNativeUrl takes precedence over the built form.
            url = config.optString("analyticsNativeUrl", null);

            if (url == null) {

                //fall back to building the url from the base url and version
                String analyticsUrl = config.optString("analyticsUrl", null);
                String analyticsVersion = config.optString("analyticsVersion", null);
                if ((analyticsUrl != null) && (analyticsVersion != null)) {
                    // For analyticsUrl B and analyticsVersion 2, this gives B/va2/event.php. If
                    // either key is missing, the result stays null.
                    url = analyticsUrl + "/va" + analyticsVersion + "/event.php";
                }
            }
        }
        catch (Exception ex) {
            // The URL is only assigned after all parsing succeeds, so a failure returns null and
            // the caller can fall back.
            Log.d(TAG, "parseFileForURL Exception=" +ex.getMessage());
        }

        return url;
    }
}
