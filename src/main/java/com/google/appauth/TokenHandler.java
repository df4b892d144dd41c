/*
 * Turns the outcome of an AppAuth browser sign-in into one callback result. initialize must run
 * first: it fetches the shared AuthStateManager and an executor, and checkIntent uses both with no
 * null check. startAuthService must run before any code exchange. checkIntent reports an already
 * authorized state at once. Otherwise it stores the redirect's response or error and, when an
 * authorization code came back, exchanges it for tokens through performTokenRequest. The token
 * reply comes back to handleCodeExchangeResponse, which merges it into the stored state and
 * reports either the state as JSON or an AuthError.
 */
package com.google.appauth;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class TokenHandler {

	private static final String TAG = "TokenHandler";


    private CordovaWebView webView;
    private CordovaInterface cordova;
    /**
     * Shared instance for the view's context; every authorization check and state update below
     * reads or writes the AuthState it holds.
     */
    private AuthStateManager mAuthStateManager;

	/**
	 * Gets each outcome, either a JSON snapshot with a null error or a null JSON with an
	 * AuthError.
	 */
	private GoogleAppAuthManager.AuthResponseInterface authResponseCallback;

    /**
     * Stays null until startAuthService runs; while it is null, performTokenRequest reports
     * AUTH_SERVICE_NOT_RUNNING instead of sending a request.
     */
    private AuthorizationService mAuthService;
    private ExecutorService mExecutor;

	public void initialize(CordovaInterface cordova, CordovaWebView webView, GoogleAppAuthManager.AuthResponseInterface authResponseCallback) {
		Log.d(TAG, "TokenHandler initialize");

        this.cordova = cordova;
        this.webView = webView;
		this.authResponseCallback = authResponseCallback;

        mAuthStateManager = AuthStateManager.getInstance(webView.getContext());
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public void onStart() {
    	// Replaces the executor only after onStop or onDestroy has shut it down; before initialize
    	// the field is null and nothing happens.
    	if (mExecutor != null && mExecutor.isShutdown()) {
			mExecutor = Executors.newSingleThreadExecutor();
		}
	}

	public void onStop() {
		if (mExecutor != null) {
			mExecutor.shutdownNow();
		}
	}

    public void onDestroy() {
		if (mAuthService != null) {
			mAuthService.dispose();
		}
		if (mExecutor != null) {
			mExecutor.shutdownNow();
		}
	}

	public void startAuthService(Configuration config) {
		Log.d(TAG, "TokenHandler startAuthService");

		// Each call builds a new service and drops the reference to any earlier one without
		// disposing it; the connection builder comes from the supplied Configuration.
		mAuthService = new AuthorizationService(
				webView.getContext(),
				new AppAuthConfiguration.Builder()
						.setConnectionBuilder(config.getConnectionBuilder())
						.build());
	}

    public void checkIntent(Intent intent) {
		Log.d(TAG, "TokenHandler checkIntent");
		// checkIntent can run after onStop, so an executor that was shut down is replaced here.
		if (mExecutor.isShutdown()) {
			mExecutor = Executors.newSingleThreadExecutor();
		}
		// If the stored state is already authorized, it is reported and the intent is never read.
		if (mAuthStateManager.getCurrent().isAuthorized()) {
			handleAuthState();
		}
		else {
			final AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
			final AuthorizationException ex = AuthorizationException.fromIntent(intent);
			// Only a redirect that carried a response or an error changes the stored state; an
			// intent with neither goes straight to AUTH_FLOW_FAILED.
			if (response != null || ex != null) {
				mAuthStateManager.updateAfterAuthorization(response, ex);
			}
			// A response with a code takes precedence over any exception; a response with no code
			// and no exception ends in AUTH_FLOW_FAILED.
			if (response != null && response.authorizationCode != null) {
				// authorization code exchange is required
				mAuthStateManager.updateAfterAuthorization(response, ex);
				exchangeAuthorizationCode(response);
			} else if (ex != null) {
				Log.d(TAG, "TokenHandler intent authorization exception:" + ex.getMessage());
				handleAuthError(AuthError.AUTH_FLOW_EXCEPTION);
			} else {
				handleAuthError(AuthError.AUTH_FLOW_FAILED);
			}
		}
    }

	private void handleAuthError(AuthError error) {
		// A null error is logged as NONE but is still passed to the callback as null.
		Log.d(TAG, "TokenHandler handleAuthError => " + (error != null ? error.getErrorCode() : "NONE"));
		authResponseCallback.onAuthRequestCompleted(null, error);
	}

    public void handleAuthState() {
		Log.d(TAG, "TokenHandler handleAuthState");
		AuthState state = mAuthStateManager.getCurrent();
		JSONObject json = AuthStateManager.authStateToJsonObject(state);
		authResponseCallback.onAuthRequestCompleted(json, null);
	}

	private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {
		Log.d(TAG, "TokenHandler exchangeAuthorizationCode");
		performTokenRequest(
				authorizationResponse.createTokenExchangeRequest(),
				new AuthorizationService.TokenResponseCallback() {
					@Override
					public void onTokenRequestCompleted(
							TokenResponse resp, AuthorizationException ex) {
						handleCodeExchangeResponse(resp, ex);
					}
				});
    }

	private void performTokenRequest(
			TokenRequest request,
			AuthorizationService.TokenResponseCallback callback) {
		Log.d(TAG, "TokenHandler performTokenRequest");
    	ClientAuthentication clientAuthentication;
		try {
			// Client authentication comes from the stored state; if its method is unsupported, the
			// error is reported and no token request is sent.
			clientAuthentication = mAuthStateManager.getCurrent().getClientAuthentication();
		} catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
			handleAuthError(AuthError.CLIENT_AUTH_METHOD_NOT_SUPPORTED);
			return;
		}

		if (mAuthService != null) {
			mAuthService.performTokenRequest(request, clientAuthentication, callback);
		}
		else {
			handleAuthError(AuthError.AUTH_SERVICE_NOT_RUNNING);
		}
	}

	/**
	 * Success is judged by the state after the merge, not by whether tokenResponse is non-null, so
	 * a failed exchange leaves the state unauthorized and yields AUTH_CODE_EXCHANGE_FAILED.
	 */
	@WorkerThread
	private void handleCodeExchangeResponse(
			@Nullable TokenResponse tokenResponse,
			@Nullable AuthorizationException authException) {
		mAuthStateManager.updateAfterTokenResponse(tokenResponse, authException);
		if (!mAuthStateManager.getCurrent().isAuthorized()) {
			handleAuthError(AuthError.AUTH_CODE_EXCHANGE_FAILED);
		} else {
			handleAuthState();
		}
	}

}
