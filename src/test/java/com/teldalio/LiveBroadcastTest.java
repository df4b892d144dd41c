/*
 * Drives the LiveBroadcast plugin through Host inside a Robolectric MainActivity, with a fresh
 * activity for each test because JUnit creates a new instance per test. The configure callback is
 * kept open and collects errors raised later, such as a refused licence, a missing host or a
 * camera that is not running. startCamera waits for permissions when they are missing, then adds
 * the preview fragment that the control actions need. answerPermissions plays the system dialog by
 * feeding grant results back to the activity.
 */
package com.teldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.wowza.gocoder.sdk.api.logging.WZLog;
import com.wowza.gocoder.sdk.api.status.WZStatus;
import com.zaltetix.megastarmillionaire.Host;
import com.zaltetix.megastarmillionaire.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {

    private static final String PLUGIN = "LiveBroadcast";
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /**
     * Launching in a field initializer gives each test its own activity, since JUnit builds a new
     * instance for every test method.
     */
    private final ActivityController<MainActivity> controller = Host.launch();
    private final MainActivity activity = controller.get();

    private Host.Callback execute(String action, Object... args) throws Exception {
        return Host.execute(activity, PLUGIN, action, args);
    }

    private Host.Callback configure(String... keyValues) throws Exception {
        JSONObject config = new JSONObject();
        // Arguments come as key, value pairs; an odd count runs past the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            config.put(keyValues[i], keyValues[i + 1]);
        }
        return execute("configure", config);
    }

    private Host.Callback startCamera() throws Exception {
        // The full nine-argument form; startCamera rejects the four-argument form and accepts
        // seven without the final options object.
        return execute("startCamera", 10, 20, 200, 150, "front", false, "camera", new JSONObject().put("size", 3), "1.0");
    }

    private LiveBroadcastActivity preview() {
        // The preview is looked up as the fragment with id 1; null means no preview is showing.
        return (LiveBroadcastActivity) activity.getFragmentManager().findFragmentById(1);
    }

    /** The system's answer to the last permission request, as the permission dialog returns it. */
    private void answerPermissions(int grant) {
        // The same grant value is given to every permission in the last request.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] grants = new int[permissions.length];
        Arrays.fill(grants, grant);
        // Robolectric routes the permission request as an activity started for result, so
        // answering that intent delivers the grants.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
        // Runs pending main-thread work so the plugin's callback fires before the test asserts.
        Host.idle();
    }

    private static JSONObject json(Host.Callback callback) throws Exception {
        return new JSONObject(callback.message());
    }

    @Test
    public void configureKeepsTheErrorChannelOpen() throws Exception {
        Host.Callback configured = configure("host", "stream.example");
        assertEquals(OK, configured.status());
        // keepCallback on both results shows the error channel stays open, even after a call
        // without config data.
        assertTrue(configured.last().getKeepCallback());
        Host.Callback missing = execute("configure");
        assertEquals(ERROR, missing.status());
        assertEquals("Config data missing", missing.message());
        assertTrue(missing.last().getKeepCallback());
    }

    @Test
    public void permissionStatusAndRequests() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject status = json(execute("getPermissionStatus", new JSONObject().put("permissions", new JSONArray("['camera','microphone']"))));
        // The test expects 3 for the granted camera and 0 for the microphone, which was never
        // requested.
        assertEquals(3, status.getInt("camera"));
        assertEquals(0, status.getInt("microphone"));

        Host.Callback granted = execute("requestPermission", new JSONObject().put("permission", "camera"));
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, json(granted).getInt("camera"));
        Host.Callback denied = execute("requestPermission", new JSONObject().put("permission", "microphone"));
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // A denied request reports ILLEGAL_ACCESS_EXCEPTION, and a name the plugin does not know
        // is refused outright.
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION.ordinal(), denied.status());
        assertEquals("Invalid permission request", execute("requestPermission", new JSONObject().put("permission", "gps")).message());
    }

    @Test
    public void startCameraStopsAtTheSdkLicenceCheck() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Host.Callback errors = configure("host", "stream.example", "port", "1935", "application", "live", "stream", "show");
        assertEquals("Camera started", startCamera().message());
        LiveBroadcastActivity preview = preview();
        assertNotNull(preview);
        assertNotNull(preview.getView().findViewById(activity.getResources().getIdentifier("video_view", "id", activity.getPackageName())));
        // The camera starts, but the licence failure arrives on the configure callback, not on
        // startCamera's.
        JSONObject error = json(errors);
        assertEquals(LiveBroadcastError.WZ_GoCoderNotInitialized.getErrorCode(), error.getInt("code"));
        assertEquals("The GoCoder SDK licence key was refused", error.getString("message"));
        // A second start is refused while the first preview exists.
        assertEquals("Camera already started", startCamera().message());
    }

    @Test
    public void startCameraErrorsAndPermissionGate() throws Exception {
        Host.Callback errors = configure("application", "live", "stream", "show");
        Host.Callback start = startCamera();
        // Without the camera permission startCamera sends no result until the dialog is answered,
        // and it asks for two permissions at once.
        assertNull("waits for the permissions", start.last());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals("Camera started", start.message());
        // The config lacks a host, so ConfigDataMissing is posted to the configure callback once
        // the camera starts.
        assertEquals("no host", LiveBroadcastError.WZ_ConfigDataMissing.getErrorCode(), json(errors).getInt("code"));

        execute("stopCamera");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("Invalid number of parameters", execute("startCamera", 0, 0, 10, 10).message());
        assertEquals("no opacity", "Camera started", execute("startCamera", 0, 0, 10, 10, "back", false, "none").message());
    }

    @Test
    public void previewControlsNeedAPreviewAndReportTheCameraNotRunning() throws Exception {
        String[] controls = {"showCamera", "hideCamera", "switchCamera", "startBroadcast", "stopBroadcast"};
        for (String action : controls) {
            // Before any startCamera each control answers "No preview", while stopCamera still
            // succeeds.
            assertEquals(action, "No preview", execute(action).message());
        }
        assertEquals("No preview", execute("enableLight", true).message());
        assertEquals("No preview", execute("muteAudio", true).message());
        assertEquals(OK, execute("stopCamera").status());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Host.Callback errors = configure();
        startCamera();
        for (String action : controls) {
            assertEquals(action, OK, execute(action).status());
        }
        errors.results.clear();
        assertEquals(OK, execute("enableLight", true).status());
        assertEquals(OK, execute("muteAudio", false).status());
        // Both calls return OK but each also posts an error to the configure callback, so exactly
        // two results arrive, the last being CameraNotRunning.
        assertEquals(2, errors.results.size());
        assertEquals(LiveBroadcastError.WZ_CameraNotRunning.getErrorCode(), json(errors).getInt("code"));
        // A non-boolean argument is rejected with an error status.
        assertEquals(ERROR, execute("muteAudio", "loud").status());
        assertEquals(OK, execute("stopCamera").status());
        // After stopCamera the preview is gone and controls answer "No preview" again.
        assertEquals("No preview", execute("showCamera").message());
    }

    @Test
    public void logLevelFiltersSdkLogging() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startCamera();
        // At level 3 info messages are dropped and warnings kept, so exactly one WARN entry
        // reaches the log.
        assertEquals(OK, execute("setLogLevel", 3).status());
        ShadowLog.clear();
        LiveBroadcastLogger.getInstance().info("SDK", "info message");
        LiveBroadcastLogger.getInstance().warn("SDK", "warn message");
        assertEquals(1, ShadowLog.getLogsForTag("SDK").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("SDK").get(0).type);

        assertEquals(OK, execute("setLogLevel", 9).status());
        // Level 9 turns SDK logging off, and a non-numeric level is rejected.
        assertFalse(WZLog.LOGGING_ENABLED);
        assertEquals(ERROR, execute("setLogLevel", "verbose").status());
    }

    @Test
    public void statusEventsArriveOnTheRegisteredCallback() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startCamera();
        Host.Callback status = execute("registerStatusCallback");
        preview().onWZStatus(new WZStatus(3, null));
        // Status 3 reaches the registered callback as state RUNNING, and the callback stays open
        // for further events.
        assertEquals("RUNNING", json(status).getString("state"));
        assertTrue(status.last().getKeepCallback());
        preview().onWZStatus(new WZStatus(9, null));
        // Status 9 produces no event, so the count stays at one.
        assertEquals(1, status.results.size());
    }

    @Test
    public void pauseAndResumeWithStopOnPauseCameraRemoveThePreview() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startCamera();
        // With the options startCamera passes, a pause and resume removes the preview, so controls
        // report "No preview".
        controller.pause().resume();
        Host.idle();
        assertNull(preview());
        assertEquals("No preview", execute("showCamera").message());
    }
}
