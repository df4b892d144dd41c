/*
 * Robolectric tests that launch MainActivity through Host and check, from outside, what it does.
 * They cover the launch page and plug-ins, JavaScript events for orientation and keyboard changes,
 * analytics requests on pause and resume, device ids, and the splash screen's progress view.
 * Host.enableBridge must run before Host.lastJavascript can see evaluated JavaScript.
 * Host.installWww must run before Host.launch so that the installed release's files are in place
 * at start-up. The analytics tests need a StandInServer listening on port 8765 and stop it in
 * finally.
 */
package com.zaltetix.megastarmillionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zaltetix.megastarmillionaire.splashscreen.MSMProgressConfig;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Also the README's start command: it prints what the launched app loaded. */
    @Test
    public void startLoadsLaunchPageAndPlugins() {
        // Host.launch runs the activity through setup and then idles the main looper, so work
        // posted during start-up has already run here.
        MainActivity activity = Host.launch().get();
        WebView webView = (WebView) Host.appView(activity).getView();
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("Launch URL: " + url);
        for (PluginEntry entry : Host.appView(activity).getPluginManager().getPluginEntries()) {
            System.out.println("Plug-in " + entry.service + ": " + entry.pluginClass
                    + (entry.onload ? " (started on load)" : " (created on its first call)"));
        }
        assertEquals("file:///android_asset/www/index.html", url);
        // The plug-in is looked up by its service name in Cordova's plugin manager, so this also
        // fails if no entry is registered under that name.
        assertTrue(Host.plugin(activity, "GoogleAppAuth") instanceof com.google.appauth.GoogleAppAuthManager);
    }

    @Test
    public void accelerometerReadingsSendOrientationChanges() {
        // The accelerometer is added to the shadow sensor manager before launch, so the activity
        // can find one when it registers its listener at start-up.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        // The bridge is switched on first, so later orientation events are recorded as evaluated
        // JavaScript.
        WebView webView = Host.enableBridge(Host.launch().get());

        tilt(shadowSensors, accelerometer, 50);
        assertNull("50 lies in Portrait's hysteresis band", Host.lastJavascript(webView));
        // Each pair holds an angle to tilt to and the argument expected in the
        // orientationDidChange call that follows.
        int[][] steps = {{90, 4}, {200, 2}, {300, 3}, {350, 1}};
        for (int[] step : steps) {
            tilt(shadowSensors, accelerometer, step[0]);
            assertEquals("orientationDidChange(" + step[1] + ")", Host.lastJavascript(webView));
        }
    }

    /** An accelerometer reading that OrientationEventListener turns into the given angle. */
    private static void tilt(ShadowSensorManager sensors, Sensor accelerometer, int degrees) {
        // The listener negates the readings and takes 90 minus atan2(-Y, X) in degrees, so this
        // angle gives back the requested one. For example, 200 degrees gives -110 degrees here and
        // readings of about (3.35, -9.21, 0).
        double angle = Math.toRadians(90 - degrees);
        // Z is 0, so all of gravity lies in the screen plane, where the listener reports an angle
        // rather than an unknown orientation.
        float[] values = {(float) (-Math.cos(angle) * 9.8), (float) (Math.sin(angle) * 9.8), 0f};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values)
                .setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void pauseAndResumeSendAnalyticsWithCounterAndDeviceIds() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The PrintStream flushes automatically, so received.toString() sees each request line as
        // soon as the server writes it.
        StandInServer server = new StandInServer(8765, new PrintStream(received, true)).start();
        try {
            ActivityController<MainActivity> controller = Host.launch();
            controller.pause();
            // Host.await polls because the request is sent off the main thread; it fails after 10
            // seconds.
            Host.await(() -> received.toString().contains("event=suspend"));
            controller.resume();
            Host.await(() -> received.toString().contains("event=resume"));
            String[] lines = received.toString().trim().split("\n");
            // Exactly one request per lifecycle event: the counter starts at 0 for suspend and is
            // 1 for resume.
            assertEquals(2, lines.length);
            assertTrue(lines[0], lines[0].startsWith("/va1/event.php {") && lines[0].contains("eventCounterNative=0"));
            assertTrue(lines[1], lines[1].contains("eventCounterNative=1") && lines[1].contains("event=resume"));
            // The ids are read after the requests, so these checks also require them to be the
            // same values that were sent.
            JSONObject ids = controller.get().getDeviceIdManager().getAllIds();
            for (String key : new String[] {"uuid_native", "install_id", "session_id", "instance_id"}) {
                assertTrue(key, lines[1].contains(key + "=" + ids.getString(key)));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void installedWwwServerConfigWinsAndNativeUrlComesFirst() throws Exception {
        // The ServerConfig.js written here belongs to an installed hot-code-push release. It is
        // written before launch, so the app reads it at start-up.
        Host.installWww("js/server/ServerConfig.js", "var analyticsUrl = 'http://localhost:8765';\n"
                + "var analyticsVersion = '7';\nvar analyticsNativeUrl = 'http://localhost:8765/native/event.php';\n");
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(8765, new PrintStream(received, true)).start();
        try {
            Host.launch().pause();
            Host.await(() -> received.toString().contains("event=suspend"));
            // The first request goes to analyticsNativeUrl's path, not /va1/event.php. The
            // installed config therefore overrides the bundled one, and the native URL is used
            // ahead of analyticsUrl.
            assertTrue(received.toString(), received.toString().startsWith("/native/event.php {"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void deviceIdsHoldEveryKeyAndKeepTheStoredOnes() throws Exception {
        MainActivity activity = Host.launch().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1f0c3a9e7b2468");
        // The result is copied through its JSON text, so the comparison below does not depend on
        // whether getAllIds returns the same object twice.
        JSONObject ids = new JSONObject(activity.getDeviceIdManager().getAllIds().toString());
        for (String key : new String[] {"uuid_native", "install_id", "session_id", "android_id", "build_serial_id", "instance_id"}) {
            assertTrue(key, ids.has(key));
        }
        assertFalse("no Play services, no advertising id", ids.has("advertising_id"));
        // Five groups of word characters, of 8, 4, 4, 4 and 12 characters, separated by hyphens.
        assertTrue(ids.getString("uuid_native").matches("\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12}"));
        JSONObject again = activity.getDeviceIdManager().getAllIds();
        // Only these four ids are required to stay the same between calls.
        for (String key : new String[] {"uuid_native", "install_id", "instance_id", "session_id"}) {
            assertEquals(key, ids.getString(key), again.getString(key));
        }
    }

    @Test
    public void keyboardLayoutChangesFireShowAndHideEvents() throws Exception {
        MainActivity activity = Host.launch().get();
        WebView webView = Host.enableBridge(activity);
        View root = activity.getWindow().getDecorView().getRootView();
        int height = root.getHeight();
        // 300 dp converted to pixels for this display's density.
        int keyboard = (int) (300 * activity.getResources().getDisplayMetrics().density);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        display.setHeight(height - keyboard);
        // Dispatching a global layout runs the app's layout listener, which compares the display
        // height with the root view's height.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // The keyboard height is sent as a percentage of the root view's height. With a root of
        // 800 px and density 1, it is 300 / 800 * 100 = 37.5.
        assertEquals("cordova.fireWindowEvent('native.keyboardshow', { 'keyboardHeight':" + ((float) keyboard / height) * 100
                + ",'statusBarHeight':0.0});", Host.lastJavascript(webView));
        display.setHeight(height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("cordova.fireWindowEvent('native.keyboardhide')", Host.lastJavascript(webView));

        // getStatus returns an int, so it is compared with the ordinal of OK.
        assertEquals(PluginResult.Status.OK.ordinal(), Host.execute(activity, "Keyboard", "updateStateForKeyboard").status());
        // execute returns false for an action the plug-in does not handle.
        assertFalse(Host.execute(activity, "Keyboard", "hide").handled);
    }

    /**
     * The single-quoted JSON is read leniently by org.json. It asks for a determinate bar (type 2)
     * with a green fill, and its first progress text is not ASCII, which checks that the encoding
     * round-trips.
     */
    private static final String LOADING_CONFIG = "{'progress_view':{'view':{'width':'0.5','height':'0.1','centerX':'0.5','centerY':'0.5'},"
            + "'progress':{'width':'1','height':'1','centerX':'0.5','centerY':'0.5'},'info':{'width':'1','height':'1','centerX':'0.5','centerY':'0.5'},"
            + "'percent':{'width':'1','height':'1','centerX':'0.5','centerY':'0.5'}},'progress_text':['\u00c9t\u00e9','','','','',''],"
            + "'progress_percents':['0','1','10','20','95','100'],'fonts':{'ios':{'font_name':'system','font_size':'16'},'android':{'font_size':'16'}},"
            + "'colors':{'progress':{'color_fill':'#ff00ff00','color_background':'#ff000000'}},"
            + "'options':{'info':{'show_file_count':'0'},'view':{'type':'2','spinner_type':'whiteLarge'}}}";

    @Test
    public void splashUsesDefaultConfigSpinner() {
        MainActivity activity = Host.launch().get();
        assertNotNull(activity.getMSMSplashScreen());
        ProgressBar spinner = progressView(activity);
        // With no installed loadingConfig.json, the default config gives an indeterminate spinner.
        assertTrue(spinner.isIndeterminate());
        assertTrue(activity.getMSMSplashScreen().isReady());
    }

    @Test
    public void splashUsesInstalledConfigOfTheRightShapeOnly() throws Exception {
        Host.installWww("data/loadingConfig.json", LOADING_CONFIG);
        MainActivity activity = Host.launch().get();
        activity.getMSMSplashScreen();
        ProgressBar bar = progressView(activity);
        assertFalse(bar.isIndeterminate());
        assertEquals(0xff00ff00, bar.getProgressTintList().getDefaultColor());
        // The text written as UTF-8 by installWww is read back unchanged.
        assertEquals("\u00c9t\u00e9", new MSMProgressConfig().getProgressConfig(activity, activity).getJSONArray("progress_text").getString(0));

        // Without spinner_type, the installed config no longer has the expected shape.
        Host.installWww("data/loadingConfig.json", LOADING_CONFIG.replace(",'spinner_type':'whiteLarge'", ""));
        activity = Host.launch().get();
        activity.getMSMSplashScreen();
        assertTrue("default config used", progressView(activity).isIndeterminate());
    }

    /**
     * This relies on the progress view being the last child added to the content view.
     */
    private static ProgressBar progressView(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ProgressBar) content.getChildAt(content.getChildCount() - 1);
    }
}
