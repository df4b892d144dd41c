package com.google.appauth;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.security.MessageDigest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

// our crappy little manager for our even crappier plugin
public class GoogleAppAuthManager extends CordovaPlugin {
    // tag for our logcat messages
    public static final String TAG = "GoogleAuth";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_TRY_SILENT_LOGIN = "trySilentLogin";
    public static final String ACTION_PREPARE = "prepare";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_DISCONNECT = "disconnect";
    public static final String ACTION_IS_AVAILABLE = "isAvailable";
    public static final String ACTION_GET_SIGNING_CERTIFICATE_FINGERPRINT = "getSigningCertificateFingerprint";

    private CallbackContext savedCallbackContext;
    // the call that started the current login, silent login or prepare flow
    private CallbackContext authCallbackContext;

    // interface to send back auth responses
    public interface AuthResponseInterface {
        void onAuthRequestCompleted(@Nullable JSONObject data, AuthError error);
    }

    // interface for our LoginController to signal back ready state
    public interface ReadyForAuthInterface {
        void onReadyForAuth(String action, boolean ready, AuthError error);
    }

    /**
     * Static, so TokenActivity, which the system starts on its own, reaches the same controller
     * through getLoginController.
     */
    static LoginController loginController = new LoginController();
    public static LoginController getLoginController() {
        return loginController;
    }

    /**
     * Set only by ReadyForAuthCallback and cleared by signOut and disconnect. While it is false,
     * login and silent login first run the full initialize chain.
     */
    private boolean authIsReady = false;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "[GoogleAppAuth] initialize");

        loginController.onCreate(cordova, webView);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "[GoogleAppAuth] onStart");
        super.onStart();
        loginController.onStart(cordova.getActivity().getIntent());
    }

    @Override
    public void onStop() {
        Log.d(TAG, "[GoogleAppAuth] onStop");
        super.onStop();
        loginController.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[GoogleAppAuth] onDestroy");
        super.onDestroy();
        loginController.onDestroy();
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Each call overwrites the saved context. Replies from finishAuth or the ready callback go
        // to the login, silent login or prepare call that started the flow.
        savedCallbackContext = callbackContext;
        if (ACTION_LOGIN.equals(action) || ACTION_TRY_SILENT_LOGIN.equals(action) || ACTION_PREPARE.equals(action)) {
            authCallbackContext = callbackContext;
        }
        Log.d(TAG, "[GoogleAppAuth] execute action = " + action);

        if (ACTION_LOGIN.equals(action)) {
            signIn(action, args.optJSONObject(0));
        } else if (ACTION_TRY_SILENT_LOGIN.equals(action)) {
            trySilentLogin(action, args.optJSONObject(0));
        } else if (ACTION_PREPARE.equals(action)) {
            prepare(action, args.optJSONObject(0));
        } else if (ACTION_LOGOUT.equals(action)) {
            signOut();
        } else if (ACTION_DISCONNECT.equals(action)) {
            disconnect();
        } else if (ACTION_IS_AVAILABLE.equals(action)) {
            // Always reports available as the string "true". Nothing is checked.
            savedCallbackContext.success("true");
        } else if (ACTION_GET_SIGNING_CERTIFICATE_FINGERPRINT.equals(action)) {
            getSigningCertificateFingerprint();
        } else {
            return false;
        }

        return true;
    }

    /**
     * When already ready, setup is skipped. Otherwise ReadyForAuthCallback resumes the sign in
     * with this action once setup finishes.
     */
    private void signIn(String action, JSONObject clientOptions) throws JSONException {
        if (authIsReady) {
            loginController.signIn();
        } else {
            // need to init and have it go through the whole chain
            loginController.initialize(cordova, webView, clientOptions, action, new AuthResponseCallback(), new ReadyForAuthCallback());
        }
    }

    private void trySilentLogin(String action, JSONObject clientOptions) throws JSONException {
        if (authIsReady) {
            loginController.trySilentLogin();
        } else {
            // need to init and have it go through the whole chain
            loginController.initialize(cordova, webView, clientOptions, action, new AuthResponseCallback(), new ReadyForAuthCallback());
        }
    }

    /**
     * Always reinitializes, even when already ready. The result arrives through
     * ReadyForAuthCallback as a success with no payload or as an error object.
     */
    private void prepare(String action, JSONObject clientOptions) {
        // init now
        loginController.initialize(cordova, webView, clientOptions, action, new AuthResponseCallback(), new ReadyForAuthCallback());
    }

    private void signOut() {
        Log.d(TAG, "[GoogleAppAuth] signOut");

        loginController.signOut(cordova, webView);
        authIsReady = false;
        savedCallbackContext.success("Logged user out");
    }

    /**
     * Same as signOut. Only the reply text differs.
     */
    private void disconnect() {
        Log.d(TAG, "[GoogleAppAuth] disconnect");

        loginController.signOut(cordova, webView);
        authIsReady = false;
        savedCallbackContext.success("Disconnected user");
    }

    /**
     * Replies with the SHA-1 of the first signing certificate as uppercase hex pairs joined by
     * colons, e.g. bytes 0x0A, 0xFF give "0A:FF". Any exception goes to the error callback with
     * its message.
     */
    private void getSigningCertificateFingerprint() {
        String packageName = cordova.getActivity().getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageManager pm = cordova.getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            String strResult = "";
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(cert);
            for (byte b : md.digest()) {
                // b & 0xff turns the signed byte into 0..255. The hex string drops the leading
                // zero, e.g. 10 gives "a", so it is padded to "0a".
                String strAppend = Integer.toString(b & 0xff, 16);
                if (strAppend.length() == 1) {
                    strResult += "0";
                }
                strResult += strAppend;
                strResult += ":";
            }
            // Removes the colon after the last byte. SHA-1 always yields 20 bytes, so the string
            // is never empty here.
            strResult = strResult.substring(0, strResult.length() - 1).toUpperCase();
            savedCallbackContext.success(strResult);
        } catch (Exception e) {
            e.printStackTrace();
            savedCallbackContext.error(e.getMessage());
        }
    }

    // nested class so we can get a hook into the correct params we need
    public class AuthResponseCallback implements AuthResponseInterface {
        public void onAuthRequestCompleted(@Nullable JSONObject data, AuthError error) {
            finishAuth(data, error);
        }
    }

    // nested class so we can get a hook into the correct params we need
    public class ReadyForAuthCallback implements ReadyForAuthInterface {
        /**
         * Readiness is stored first, so later login calls skip setup. Then the action that
         * triggered setup continues. A failure with a null error is reported as UNKOWN.
         */
        public void onReadyForAuth(String action, boolean ready, AuthError error) {
            authIsReady = ready;

            if (ACTION_LOGIN.equals(action)) {
                if (authIsReady) {
                    loginController.signIn();
                } else {
                    AuthError e = (error == null)? AuthError.UNKOWN : error;
                    finishAuth(null, e);
                }
            } else if (ACTION_TRY_SILENT_LOGIN.equals(action)) {
                if (authIsReady) {
                    loginController.trySilentLogin();
                } else {
                    AuthError e = (error == null)? AuthError.UNKOWN : error;
                    finishAuth(null, e);
                }
            } else if (ACTION_PREPARE.equals(action)) {
                if (authIsReady) {
                    // prepare only reports readiness. No token data is sent.
                    authCallbackContext.success();
                } else {
                    AuthError e = (error == null)? AuthError.UNKOWN : error;
                    JSONObject errorObj = AuthErrorToJsonObject(e);
                    authCallbackContext.error(errorObj);
                }
            }
        }
    }

    // generic, called by others
    public void finishAuth(JSONObject data, AuthError error) {
        // Any error other than NONE wins. Otherwise data must hold both accessToken and
        // refreshToken, or AUTH_DATA_MISSING is sent. Nothing is sent before the first login, silent
        // login or prepare call.
        Log.d(TAG, "[GoogleAppAuth] finishAuth");
        if (authCallbackContext != null) {
            if (error != null && error != AuthError.NONE) {
                JSONObject errorObj = AuthErrorToJsonObject(error);
                authCallbackContext.error(errorObj);
            } else {
                // double check the data integrity
                if (data != null && data.length() > 0 && data.optString("accessToken", null) != null && data.optString("refreshToken", null) != null) {
                    authCallbackContext.success(data);
                } else {
                    JSONObject errorObj = AuthErrorToJsonObject(AuthError.AUTH_DATA_MISSING);
                    authCallbackContext.error(errorObj);
                }
            }
        }
    }

    // generic, called by others
    private JSONObject AuthErrorToJsonObject(AuthError error) {
        // The keys are constants, so put is not expected to throw here.
        JSONObject json = new JSONObject();
        try {
            json.put("code", error.getErrorCode());
            json.put("message", error.getErrorDescription());
        } catch (JSONException e) {}

        return json;
    }

}
