package com.zaltetix.megastarmillionaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.nordnetab.chcp.main.config.PluginInternalPreferences;
import com.nordnetab.chcp.main.model.PluginFilesStructure;
import com.nordnetab.chcp.main.storage.PluginInternalPreferencesStorage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's and the page's part in tests: launches MainActivity as Android would, reaches the
 * plug-ins Cordova created, switches the page's bridge on and records callback results.
 */
public final class Host {

    private Host() {
    }

    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static CordovaWebView appView(CordovaActivity activity) {
        return ReflectionHelpers.getField(activity, "appView");
    }

    @SuppressWarnings("unchecked")
    public static <T extends CordovaPlugin> T plugin(CordovaActivity activity, String name) {
        return (T) appView(activity).getPluginManager().getPlugin(name);
    }

    /** The page's "gap_init" prompt: JavaScript from native code is then evaluated in the web view. */
    public static WebView enableBridge(CordovaActivity activity) {
        WebView webView = (WebView) appView(activity).getView();
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "",
                "gap_init:3", new JsPromptResult(result -> { }));
        return webView;
    }

    /** The last JavaScript evaluated in the web view; none is evaluated before the bridge is switched on. */
    public static String lastJavascript(WebView webView) {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** A www release installed by hot code push, holding one file at the given path. */
    public static void installWww(String path, String content) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        PluginInternalPreferences prefs = PluginInternalPreferences.createDefault(context);
        prefs.setWwwFolderInstalled(true);
        prefs.setCurrentReleaseVersionName("2.0");
        new PluginInternalPreferencesStorage(context).storeInPreference(prefs);
        File file = new File(new PluginFilesStructure(context, "2.0").getWwwFolder(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    public static Callback execute(CordovaActivity activity, String plugin, String action, Object... args) throws Exception {
        Callback callback = new Callback(activity);
        boolean handled = plugin(activity, plugin).execute(action, new JSONArray(args), callback);
        callback.handled = handled;
        idle();
        return callback;
    }

    /** A CallbackContext that keeps every result it is sent. */
    public static class Callback extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        public boolean handled;

        public Callback(CordovaActivity activity) {
            super("test", appView(activity));
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public PluginResult last() {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }

        /** A string as it was sent, anything else as JSON. */
        public String message() {
            PluginResult result = last();
            return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        }

        public int status() {
            return last().getStatus();
        }
    }
}
