/*
 * Holds the sign-in settings read once, at construction, from the raw resource auth_config,
 * together with page overrides for client id and scope. The getters and isValid read those fields,
 * and getConnectionBuilder picks http handling from https_required. hasConfigurationChanged and
 * acceptConfiguration compare a string built from all fields with the last accepted one stored in
 * SharedPreferences. That lets callers spot settings that differ from what was used before,
 * including a scope or client id set by the page.
 */
package com.google.appauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in settings shipped in res/raw/auth_config.json; the client id and scope can be
 * overridden by the page's options. The last accepted configuration is kept in SharedPreferences.
 */
public final class Configuration {

    private static final String TAG = "Configuration";
    private static final String PREFS_NAME = "config";
    private static final String KEY_LAST_HASH = "lastHash";

    private static Configuration instance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private String mClientId;
    private String mScope;
    private Uri mRedirectUri;
    private Uri mAuthEndpointUri;
    private Uri mTokenEndpointUri;
    private boolean mHttpsRequired;
    private String mFileScope;

    /**
     * One configuration per application; a new application context reads the file again.
     */
    public static synchronized Configuration getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.mContext != appContext) {
            instance = new Configuration(appContext);
        }
        return instance;
    }

    private Configuration(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The resource is found by name at run time, so a build must ship a raw file named
        // auth_config.
        int id = context.getResources().getIdentifier("auth_config", "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject json = new JSONObject(scanner.hasNext() ? scanner.next() : "");
            mClientId = json.optString("client_id", null);
            mFileScope = json.optString("authorization_scope", null);
            // The file's scope is kept separately so setScope(null) can restore it after a page
            // override.
            mScope = mFileScope;
            mRedirectUri = parseUri(json.optString("redirect_uri", null));
            mAuthEndpointUri = parseUri(json.optString("authorization_endpoint_uri", null));
            mTokenEndpointUri = parseUri(json.optString("token_endpoint_uri", null));
            mHttpsRequired = json.optBoolean("https_required", true);
        } catch (IOException | JSONException ex) {
            Log.d(TAG, "auth_config could not be read: " + ex.getMessage());
        }
    }

    private static Uri parseUri(String value) {
        // Null and empty both become null, so isValid treats a blank entry as missing.
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }

    /**
     * A null scope keeps the settings file's scope.
     */
    public void setScope(String scope) {
        mScope = (scope == null) ? mFileScope : scope;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getScope() {
        return mScope;
    }

    public Uri getRedirectUri() {
        return mRedirectUri;
    }

    public Uri getAuthEndpointUri() {
        return mAuthEndpointUri;
    }

    public Uri getTokenEndpointUri() {
        return mTokenEndpointUri;
    }

    /**
     * Every required value is present, and each URI has a scheme (and the endpoints a host).
     */
    public boolean isValid() {
        // A redirect such as com.example.app:/oauth passes with a scheme and no host, while an
        // endpoint also needs a host, so an https URI without one fails.
        return !TextUtils.isEmpty(mClientId) && !TextUtils.isEmpty(mScope)
                && mRedirectUri != null && mRedirectUri.getScheme() != null
                && isEndpoint(mAuthEndpointUri) && isEndpoint(mTokenEndpointUri);
    }

    private static boolean isEndpoint(Uri uri) {
        return uri != null && uri.getScheme() != null && !TextUtils.isEmpty(uri.getHost());
    }

    public boolean hasConfigurationChanged() {
        // With nothing accepted yet the stored value is null, so the result is true until the
        // first acceptConfiguration; a later setScope also makes it true again.
        return !currentHash().equals(mPrefs.getString(KEY_LAST_HASH, null));
    }

    public void acceptConfiguration() {
        mPrefs.edit().putString(KEY_LAST_HASH, currentHash()).commit();
    }

    private String currentHash() {
        // Plain concatenation, not a digest: null fields appear as "null", so a missing value and
        // one spelled null compare equal.
        return mClientId + "|" + mScope + "|" + mRedirectUri + "|" + mAuthEndpointUri + "|"
                + mTokenEndpointUri + "|" + mHttpsRequired;
    }

    /**
     * AppAuth's default builder (https only) when https is required, else one that opens http too.
     */
    public ConnectionBuilder getConnectionBuilder() {
        if (mHttpsRequired) {
            return DefaultConnectionBuilder.INSTANCE;
        }
        return new ConnectionBuilder() {
            @Override
            public HttpURLConnection openConnection(Uri uri) throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                // Redirects are left unfollowed so the caller receives the 3xx response itself.
                conn.setInstanceFollowRedirects(false);
                return conn;
            }
        };
    }
}
