/*
 * Drives the AppAuth authorization-code flow for the plugin. initialize reads client options into
 * the Configuration, reports readiness at once if the stored AuthState already holds both tokens,
 * and otherwise queues initializeAppAuth on a single-thread executor. That task builds the
 * authorization service and request, queues a browser warm-up, and then reports readiness. signIn
 * later queues doAuth on the same executor; doAuth waits for the warmed-up Custom Tabs intent and
 * opens the browser with PendingIntents aimed at TokenActivity. Results return through checkIntent
 * to TokenHandler, and readiness or setup failures go back through the ReadyForAuthInterface
 * callback.
 */
package com.google.appauth;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

// Manages the overall login process
public final class LoginController {
    private static final String TAG = "LoginActivity";
    /**
     * An intent can reach checkIntent several times, from TokenActivity's onCreate and onStart and
     * from the host activity's onStart. This extra marks it as handled so TokenHandler sees it
     * only once.
     */
    private static final String USED_INTENT = "USED_INTENT";
    /**
     * The action set on the completion intent; FAILED_ACTION is set on the cancel intent, and
     * checkIntent only accepts these two actions.
     */
    public static final String LOGIN_ACTION = "com.google.appauth.HANDLE_AUTHORIZATION_RESPONSE";
    private static final String FAILED_ACTION = "com.google.appauth.FAILED_AUTH";
    private static final String EXTRA_FAILED = "failed";
    public static final String ARGUMENT_SCOPES = "scopes";
    public static final String ARGUMENT_WEB_CLIENT_ID = "webClientId";
    public static final String ARGUMENT_HEADER_COLOR = "header_color";

    /**
     * A single thread runs tasks in submission order. initializeAppAuth queues the warm-up before
     * it reports readiness, so a doAuth queued from that readiness callback always runs after the
     * warm-up task.
     */
    private ExecutorService mExecutor;

    /**
     * The AtomicReferences are written on the executor thread and read from other threads.
     */
    private final AtomicReference<String> mClientId = new AtomicReference<>();
    private final AtomicReference<AuthorizationRequest> mAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mAuthIntent = new AtomicReference<>();
    /**
     * warmUpBrowser replaces this latch with a new one each time, so doAuth blocks until the
     * intent for the current request is built.
     */
    private CountDownLatch mAuthIntentLatch = new CountDownLatch(1);
    /**
     * Any installed browser is accepted by the authorization service.
     */
    private BrowserMatcher mBrowserMatcher = AnyBrowserMatcher.INSTANCE;
    private BrowserSelectionAdapter browserAdapter;

    // this is set by parsing additional options given to the plugin init
    private String actionBarColor = "ffffff";

    private AuthStateManager mAuthStateManager;
    private Configuration mConfiguration;

    private AuthorizationService mAuthService;
    private TokenHandler tokenHandler;

    private CordovaInterface cordova;
    private CordovaWebView webView;

    // fired after this class has notified us we're ready
    private GoogleAppAuthManager.ReadyForAuthInterface readyForAuthCallback;
    /**
     * Holds the action from the plugin call ("login", "trySilentLogin" or "prepare") and passes it
     * back unchanged in every readiness callback, so the manager knows which step to continue
     * with.
     */
    private String readyAction;

    /**
     * Only stores the Cordova references and builds the browser adapter, which doAuth reads before
     * launching a browser.
     */
    public void onCreate(CordovaInterface c, CordovaWebView wv) {
        cordova = c;
        webView = wv;
        initializeBrowserSelector();
    }

    /**
     * clientOptions must not be null, because optString is called on it directly. Each call
     * creates a new TokenHandler and a new executor, and the latest callbacks replace any earlier
     * ones.
     */
    public void initialize(CordovaInterface c, CordovaWebView wv, JSONObject clientOptions, String action, GoogleAppAuthManager.AuthResponseInterface authCallback, GoogleAppAuthManager.ReadyForAuthInterface readyCallback) {
        Log.d(TAG, "LoginActivity initialize");
        cordova = c;
        webView = wv;
        readyAction = action;
        readyForAuthCallback = readyCallback;
        tokenHandler = new TokenHandler();
        tokenHandler.initialize(cordova, webView, authCallback);

        // spin up our singular thread that handles all of our time consuming actions
        mExecutor = Executors.newSingleThreadExecutor();

        mAuthStateManager = AuthStateManager.getInstance(webView.getContext());
        mConfiguration = Configuration.getInstance(cordova.getActivity());

        // get the options we support from clientOptions + defaults
        String scopes = clientOptions.optString(ARGUMENT_SCOPES, null);
        // A missing "scopes" option is passed on as null.
        mConfiguration.setScope(scopes);
        String clientIdOverride = clientOptions.optString(ARGUMENT_WEB_CLIENT_ID, null);
        // The configured client id is only replaced when "webClientId" is present.
        if (clientIdOverride != null) {
            mConfiguration.setClientId(clientIdOverride);
        }
        // Expected as a hex string without '#', and later parsed in base 16; the default "ffffff"
        // becomes 16777215.
        actionBarColor = clientOptions.optString(ARGUMENT_HEADER_COLOR, actionBarColor);

        // check if we're already authorized
        if (isAuthorized()) {
            // yes, notify back immediately
            readyForAuthCallback.onReadyForAuth(readyAction, true, null);
        } else {
            // not yet
            if (!mConfiguration.isValid()) {
                // notify with failure
                readyForAuthCallback.onReadyForAuth(readyAction, false, AuthError.INVALID_CONFIG);
            } else {
                // config is valid, continue setup
                if (mConfiguration.hasConfigurationChanged()) {
                    // Stored tokens belong to the old configuration, so they are dropped for a
                    // blank AuthState. isAuthorized above already returns false whenever
                    // hasConfigurationChanged is true.
                    mAuthStateManager.replace(new AuthState());
                    mConfiguration.acceptConfiguration();
                }

                // begin our auth flow but do all work on our single thread
                tokenHandler.startAuthService(mConfiguration);
                // Because this runs on the executor, the later readiness callback arrives on that
                // thread, not on the caller's.
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        initializeAppAuth();
                    }
                });
            }
        }
    }

    /**
     * onStop shuts the executor down, so it is recreated here. The host activity's own intent is
     * also checked in case it carries an authorization result.
     */
    public void onStart(Intent intent) {
        Log.d(TAG, "LoginActivity onStart");
        // need to re-spin the executor
        if (mExecutor != null && mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        if (tokenHandler != null) {
            tokenHandler.onStart();
        }

        if (intent != null) {
            checkIntent(intent);
        }
    }

    public void onStop() {
        Log.d(TAG, "LoginActivity onStop");
        // shutdownNow interrupts running work, such as a doAuth blocked on the latch, and drops
        // any queued tasks.
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        if (tokenHandler != null) {
            tokenHandler.onStop();
        }
    }

    public void onDestroy() {
        Log.d(TAG, "LoginActivity onDestroy");

        if (mAuthService != null) {
            mAuthService.dispose();
        }
        if (tokenHandler != null) {
            tokenHandler.onDestroy();
        }
    }

    // handles only the intents passed through TokenActivity from AppAuth, others are ignored
    public void checkIntent(Intent intent) {
        // Intents already marked with USED_INTENT, and intents with any other action, are ignored.
        if (intent != null && !intent.hasExtra(USED_INTENT)) {
            String action = intent.getAction();

            // get our custom intent id first if possible
            boolean isAuthReturn = LOGIN_ACTION.equals(action);
            boolean isAuthFailure = FAILED_ACTION.equals(action);

            if (isAuthReturn || isAuthFailure) {
                Log.d(TAG, "LoginActivity processing intent:" + action);
                // The intent is marked before it is handed on, so any later checkIntent call on
                // the same intent skips it.
                intent.putExtra(USED_INTENT, true);

                // intent is from TokenActivity, have tokenHandler deal with it
                tokenHandler.checkIntent(intent);
            }
        }
    }

    private boolean isAuthorized() {
        AuthState state = mAuthStateManager.getCurrent();
        // All four conditions must hold. A state that is authorized but has no refresh token
        // counts as unauthorized, and so does any configuration change.
        return state.isAuthorized() && state.getAccessToken() != null && state.getRefreshToken() != null && !mConfiguration.hasConfigurationChanged();
    }

    /**
     * Does not check isAuthorized itself; the manager only calls it after a successful readiness
     * callback.
     */
    public void trySilentLogin() {
        // we should only be called when we're authorized
        tokenHandler.handleAuthState();
    }

    public void signIn() {
        Log.d(TAG, "LoginActivity signIn");

        // When tokens are already stored, they are returned without opening a browser.
        if (isAuthorized()) {
            // signal back our token
            tokenHandler.handleAuthState();
        } else {
            // check spinning stuff up and get to work
            initializeBrowserSelector();
            // The executor may have been shut down by onStop since initialize ran.
            if (mExecutor.isShutdown()) {
                mExecutor = Executors.newSingleThreadExecutor();
            }
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doAuth();
                }
            });
        }
    }

    /**
     * Builds the adapter only once. If the constructor throws, the exception is swallowed and the
     * adapter stays null, so the next call tries again.
     */
    private void initializeBrowserSelector() {
        if (browserAdapter == null && cordova != null) {
            try {
                browserAdapter = new BrowserSelectionAdapter(cordova.getActivity());
            } catch (Exception e) {}
        }
    }

    // sets up oauth locations
    private void initializeAppAuth() {
        Log.d(TAG, "LoginActivity initializeAppAuth");
        recreateAuthorizationService();
        // A service configuration already held in the stored state is kept. Otherwise one is built
        // from the configured endpoints, with a null registration endpoint.
        if (mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration() != null) {
            // already configured outside of App Auth
        } else {
            AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(mConfiguration.getAuthEndpointUri(), mConfiguration.getTokenEndpointUri(), null);
            mAuthStateManager.replace(new AuthState(config));
        }

        mClientId.set(mConfiguration.getClientId());
        createAuthRequest();
        warmUpBrowser();

        // we're ready for auth
        readyForAuthCallback.onReadyForAuth(readyAction, true, null);
    }

    // creates our own request based on the configuration data
    private void createAuthRequest() {
        // Response type "code" selects the authorization-code flow; the result is sent to the
        // configured redirect URI with the configured scope.
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                mClientId.get(),
                "code",
                mConfiguration.getRedirectUri())
                .setScope(mConfiguration.getScope());
        // google stuff, allows user to pick account
        authRequestBuilder.setPrompt("select_account");

        mAuthRequest.set(authRequestBuilder.build());
    }

    private void warmUpBrowser() {
        // A fresh latch for this request, so doAuth cannot pass on a countdown left over from an
        // earlier warm-up.
        mAuthIntentLatch = new CountDownLatch(1);
        // Queued behind the currently running initializeAppAuth task on the same thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Warming up browser instance for auth request");
                // The builder comes from the current service and the URI of the request just
                // built, so the warmed-up tab matches that request.
                CustomTabsIntent.Builder intentBuilder = mAuthService.createCustomTabsIntentBuilder(mAuthRequest.get().toUri());
                intentBuilder.setToolbarColor(Integer.parseInt(actionBarColor, 16));
                mAuthIntent.set(intentBuilder.build());
                // Releases doAuth only after mAuthIntent has been set.
                mAuthIntentLatch.countDown();
            }
        });
    }

    /**
     * The old service is disposed before a new one is made. The request and intent are cleared
     * because they were built for the old service.
     */
    private void recreateAuthorizationService() {
        if (mAuthService != null) {
            mAuthService.dispose();
        }
        mAuthService = createAuthorizationService();
        mAuthRequest.set(null);
        mAuthIntent.set(null);
    }

    private AuthorizationService createAuthorizationService() {
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        // Uses the browser matcher and the configuration's connection builder for all service
        // network calls.
        builder.setBrowserMatcher(mBrowserMatcher);
        builder.setConnectionBuilder(mConfiguration.getConnectionBuilder());

        return new AuthorizationService(webView.getContext(), builder.build());
    }

    /**
     * Runs on the executor thread, queued by signIn.
     */
    private void doAuth() {
        Log.d(TAG, "LoginActivity doAuth");

        // make sure we have a valid browser to auth with
        if (browserAdapter.getCount() <= 0) {
            // bail with an error
            readyForAuthCallback.onReadyForAuth(readyAction, false, AuthError.NO_SUPPORTED_BROWSERS);
        } else {
            // make sure we're warmed up
            try {
                // Blocks until warmUpBrowser has stored the Custom Tabs intent.
                mAuthIntentLatch.await();
            } catch (InterruptedException ie) {
                Log.d(TAG, "Interrupted while waiting for auth intent");
            }

            // Both PendingIntents use request code 0 and flags 0 but have different actions, so
            // Android treats them as two separate PendingIntents.
            Intent completionIntent = new Intent(webView.getContext(), TokenActivity.class);
            completionIntent.setAction(LOGIN_ACTION);

            Intent cancelCompletionIntent = new Intent(webView.getContext(), TokenActivity.class);
            cancelCompletionIntent.setAction(FAILED_ACTION);
            cancelCompletionIntent.putExtra(EXTRA_FAILED, true);
            // CLEAR_TOP brings an existing TokenActivity to the top and removes the activities
            // above it on cancel.
            cancelCompletionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // AppAuth fires the completion PendingIntent with the authorization result or the
            // cancel PendingIntent on failure; both open TokenActivity, which forwards the intent
            // to checkIntent.
            mAuthService.performAuthorizationRequest(
                    mAuthRequest.get(),
                    PendingIntent.getActivity(webView.getContext(), 0, completionIntent, 0),
                    PendingIntent.getActivity(webView.getContext(), 0, cancelCompletionIntent, 0),
                    mAuthIntent.get());
        }
    }

    /**
     * Keeps the service configuration and the last registration response but drops tokens, so the
     * next isAuthorized call is false.
     */
    public void signOut(CordovaInterface c, CordovaWebView wv) {
        cordova = c;
        webView = wv;
        // The state manager is created here if initialize has never run.
        if (mAuthStateManager == null) {
            mAuthStateManager = AuthStateManager.getInstance(webView.getContext());
        }

        AuthState currentState = mAuthStateManager.getCurrent();
        AuthState clearedState = new AuthState(currentState.getAuthorizationServiceConfiguration());

        if (currentState.getLastRegistrationResponse() != null) {
            clearedState.update(currentState.getLastRegistrationResponse());
        }

        mAuthStateManager.replace(clearedState);
    }

}
