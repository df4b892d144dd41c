package com.zaltetix.megastarmillionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Also the README's start command: it prints what the launched app loaded. */
    @Test
    public void startLoadsLaunchPageAndPlugins() {
        MainActivity activity = Host.launch().get();
        WebView webView = (WebView) Host.appView(activity).getView();
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("Launch URL: " + url);
        for (PluginEntry entry : Host.appView(activity).getPluginManager().getPluginEntries()) {
            System.out.println("Plug-in " + entry.service + ": " + entry.pluginClass
                    + (entry.onload ? " (started on load)" : " (created on its first call)"));
        }
        assertEquals("file:///android_asset/www/index.html", url);
        assertTrue(Host.plugin(activity, "GoogleAppAuth") instanceof com.google.appauth.GoogleAppAuthManager);
    }
}
