package com.google.appauth;

import android.app.Activity;

import net.openid.appauth.browser.BrowserSelector;

/**
 * The browsers on the device that can run the authorization flow, as AppAuth finds them now.
 */
public class BrowserSelectionAdapter {

    private final Activity mActivity;

    public BrowserSelectionAdapter(Activity activity) {
        mActivity = activity;
    }

    public int getCount() {
        return BrowserSelector.getAllBrowsers(mActivity).size();
    }
}
