/*
 * Keeps one AppAuth AuthState per application context, read lazily from a private
 * SharedPreferences file and written back in full after every change. getCurrent loads or creates
 * the state once and caches it. replace commits the serialized state before caching it. The two
 * update methods change the cached object in place and then go through replace, so memory and
 * storage end up holding the same state. All instance methods synchronize on the manager, so an
 * update cannot interleave with another read or write.
 */
package com.google.appauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaltetix.megastarmillionaire.JSONHelper;
import com.zaltetix.megastarmillionaire.Statics;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the app's one AppAuth AuthState, persisted in SharedPreferences in AppAuth's own JSON form.
 */
public class AuthStateManager {

    private static final String TAG = "AuthStateManager";
    private static final String STORE_NAME = "AuthState";
    private static final String KEY_STATE = "state";

    private static AuthStateManager instance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private AuthState mCurrentAuthState;

    /**
     * One manager per application; a new application context gets a new manager.
     */
    public static synchronized AuthStateManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The context is compared by identity, so a replaced application context gets a fresh
        // manager rather than one still bound to the old context and preferences.
        if (instance == null || instance.mContext != appContext) {
            instance = new AuthStateManager(appContext);
        }
        return instance;
    }

    private AuthStateManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized AuthState getCurrent() {
        // Never returns null: readState falls back to an empty AuthState, which is then cached
        // like a loaded one.
        if (mCurrentAuthState == null) {
            mCurrentAuthState = readState();
        }
        return mCurrentAuthState;
    }

    public synchronized AuthState replace(AuthState state) {
        // commit writes synchronously before the cache changes, so a later readState sees this
        // state; a null state throws here before anything is stored.
        mPrefs.edit().putString(KEY_STATE, state.jsonSerializeString()).commit();
        mCurrentAuthState = state;
        return state;
    }

    public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        // Mutates the cached object itself, so callers still holding the earlier getCurrent result
        // see the change too.
        current.update(response, ex);
        return replace(current);
    }

    public synchronized AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        current.update(response, ex);
        return replace(current);
    }

    private AuthState readState() {
        String json = mPrefs.getString(KEY_STATE, null);
        if (json != null) {
            try {
                return AuthState.jsonDeserialize(json);
            } catch (JSONException ex) {
                // A corrupt entry is only skipped, not removed; it stays stored until the next
                // replace overwrites it.
                Log.d(TAG, "Failed to read the stored AuthState, discarding it");
            }
        }
        return new AuthState();
    }

    /**
     * The tokens that the page receives; the expiry is the access token's, in milliseconds.
     */
    public static JSONObject authStateToJsonObject(AuthState state) {
        JSONObject json = new JSONObject();
        JSONHelper.put(json, Statics.kAccessToken, state.getAccessToken());
        JSONHelper.put(json, Statics.kRefreshToken, state.getRefreshToken());
        JSONHelper.put(json, Statics.kIdToken, state.getIdToken());
        JSONHelper.put(json, Statics.kExpiration, state.getAccessTokenExpirationTime());
        return json;
    }
}
