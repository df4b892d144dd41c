/*
 * Runs the GoogleAppAuth plugin inside a Robolectric-launched MainActivity through Host, which
 * calls actions and records each plugin result on a Host.Callback. The login test first installs a
 * fake browser with a custom tabs service, so AppAuth can pick it and open a session. The
 * browser's part is played by opening the authorization URL directly, and the redirect is
 * delivered to TokenActivity by hand. The tests then check the tokens returned, the stored
 * AuthState after silent login and logout, and the error codes each failure reports. The login
 * tests need the server on port 8765 running throughout, and they stop it in finally so a failed
 * assertion does not leave the port taken.
 */
package com.google.appauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.CustomTabsSessionToken;

import com.zaltetix.megastarmillionaire.Host;
import com.zaltetix.megastarmillionaire.MainActivity;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String PLUGIN = "GoogleAppAuth";
    private static final String BROWSER = "com.example.browser";

    /** A browser as AppAuth looks for one: it views http and https links. */
    private static void installBrowser() {
        PackageInfo info = new PackageInfo();
        info.packageName = BROWSER;
        info.versionName = "1.0";
        // AppAuth's browser selector reads the package's signatures, so the fake browser needs at
        // least one.
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = BROWSER;
        resolve.activityInfo.name = BROWSER + ".Main";
        // The filter declares both schemes with the browsable category, which lets the selector
        // count the package as a full browser.
        resolve.filter = new IntentFilter(Intent.ACTION_VIEW);
        resolve.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        resolve.filter.addDataScheme("http");
        resolve.filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), resolve);
        // A custom tabs service entry plus the binder bound below make AppAuth open a custom tab
        // instead of a plain browser intent.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = BROWSER;
        service.serviceInfo.name = BROWSER + ".Tabs";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(BROWSER), service);
        // bindService for that component returns this binder, so the custom tabs connection
        // completes inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(BROWSER, service.serviceInfo.name), new Tabs().onBind(new Intent()));
    }

    /** The browser's custom tabs service: it accepts every call. */
    private static class Tabs extends CustomTabsService {
        /**
         * Every callback succeeds, so a session can be created and a URL launched without a real
         * browser.
         */
        @Override protected boolean warmup(long flags) { return true; }
        @Override protected boolean newSession(CustomTabsSessionToken token) { return true; }
        @Override protected boolean mayLaunchUrl(CustomTabsSessionToken token, Uri url, Bundle extras, List<Bundle> others) { return true; }
        @Override protected Bundle extraCommand(String command, Bundle args) { return null; }
        @Override protected boolean updateVisuals(CustomTabsSessionToken token, Bundle bundle) { return true; }
        @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken token, Uri origin) { return true; }
        @Override protected int postMessage(CustomTabsSessionToken token, String message, Bundle extras) { return 0; }
        @Override protected boolean validateRelationship(CustomTabsSessionToken token, int relation, Uri origin, Bundle extras) { return true; }
    }

    private static Host.Callback awaitResult(Host.Callback callback) throws InterruptedException {
        // Blocks until the callback has any result, so it returns at once if one is already
        // recorded; tests clear results first when they need a fresh one.
        Host.await(() -> callback.last() != null);
        return callback;
    }

    private static int errorCode(Host.Callback callback) throws Exception {
        // Fails unless the last result is an error, then reads the numeric code from its JSON
        // message.
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.status());
        return new JSONObject(callback.message()).getInt("code");
    }

    private static void deliverToTokenActivity(MainActivity activity, Intent intent, String action) {
        // Sends the intent to TokenActivity with the given action and runs it through its
        // lifecycle, much as AppAuth does after the browser returns.
        intent.setClass(activity, TokenActivity.class).setAction(action);
        Robolectric.buildActivity(TokenActivity.class, intent).setup();
    }

    @Test
    public void prepareReportsReadinessOrInvalidConfig() throws Exception {
        MainActivity activity = Host.launch().get();
        Host.Callback ready = awaitResult(Host.execute(activity, PLUGIN, "prepare", new JSONObject()));
        assertEquals(PluginResult.Status.OK.ordinal(), ready.status());
        assertEquals("OK", ready.message());

        // An empty webClientId makes prepare fail with -2; no waiting is needed because the result
        // is recorded at once.
        Host.Callback invalid = Host.execute(activity, PLUGIN, "prepare", new JSONObject().put("webClientId", ""));
        assertEquals(-2, errorCode(invalid));
    }

    @Test
    public void loginExchangesTheCodeThenSilentLoginAndLogoutUseTheStoredState() throws Exception {
        installBrowser();
        StandInServer server = new StandInServer(8765, System.out).start();
        try {
            MainActivity activity = Host.launch().get();
            Host.Callback login = Host.execute(activity, PLUGIN, "login", new JSONObject().put("header_color", "336699"));
            Intent[] started = new Intent[1];
            // A one-slot array lets the lambda keep the intent it polled, since each
            // getNextStartedActivity call removes that intent.
            Host.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(AuthorizationManagementActivity.class.getName(), started[0].getComponent().getClassName());
            Intent browser = started[0].getParcelableExtra("authIntent");
            assertEquals(BROWSER, browser.getPackage());
            assertTrue("a custom tab", browser.hasExtra(CustomTabsIntent.EXTRA_SESSION));
            // header_color "336699" is read as hex and arrives as the toolbar colour 0x336699.
            assertEquals(0x336699, browser.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));

            // The browser's part: the sign-in page sends the user back to the redirect URI with a code.
            HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
            // The redirect is not followed, so the Location header still carries the code for the
            // app's redirect URI.
            page.setInstanceFollowRedirects(false);
            Uri redirect = Uri.parse(page.getHeaderField("Location"));
            AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(started[0].getStringExtra("authRequest"));
            // The plugin still answers other actions while the login callback waits.
            assertEquals("another call while the flow waits", "true", Host.execute(activity, PLUGIN, "isAvailable").message());
            // The response is rebuilt from the redirect against the original request, so
            // TokenActivity can exchange the code at the token endpoint.
            deliverToTokenActivity(activity, new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent(),
                    LoginController.LOGIN_ACTION);

            JSONObject tokens = new JSONObject(awaitResult(login).message());
            assertTrue(tokens.getString("accessToken").startsWith("access-"));
            assertTrue(tokens.getString("refreshToken").startsWith("refresh-"));

            Host.Callback silent = Host.execute(activity, PLUGIN, "trySilentLogin", new JSONObject());
            assertEquals(tokens.getString("accessToken"), new JSONObject(silent.message()).getString("accessToken"));
            // Silent login answers from the stored state with the same access token and starts no
            // activity.
            assertNull(shadowOf(activity).getNextStartedActivity());

            assertEquals("Logged user out", Host.execute(activity, PLUGIN, "logout").message());
            AuthState state = AuthStateManager.getInstance(activity).getCurrent();
            // Logout drops the authorization and the refresh token but keeps the service
            // configuration, so a later login needs no new discovery.
            assertFalse(state.isAuthorized());
            assertNull(state.getRefreshToken());
            assertNotNull(state.getAuthorizationServiceConfiguration());
            assertEquals("Disconnected user", Host.execute(activity, PLUGIN, "disconnect").message());
        } finally {
            server.stop();
        }
    }

    @Test
    public void loginFailuresReportTheirAuthErrors() throws Exception {
        StandInServer server = new StandInServer(8765, System.out).start();
        try {
            MainActivity activity = Host.launch().get();
            // With no browser installed, login fails at once with -3.
            Host.Callback login = awaitResult(Host.execute(activity, PLUGIN, "login", new JSONObject()));
            assertEquals("no browser", -3, errorCode(login));

            // The same login callback keeps receiving results, and errorCode reads whichever
            // arrived last: the FAILED_AUTH action gives -7, a user-canceled exception gives -6.
            deliverToTokenActivity(activity, new Intent(), "com.google.appauth.FAILED_AUTH");
            assertEquals("canceled", -7, errorCode(login));
            deliverToTokenActivity(activity, AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent(),
                    LoginController.LOGIN_ACTION);
            assertEquals(-6, errorCode(login));

            Configuration config = Configuration.getInstance(activity);
            // The request is built from the same configuration the plugin uses, so only the code
            // differs from a real login.
            AuthorizationRequest request = new AuthorizationRequest.Builder(new AuthorizationServiceConfiguration(
                    config.getAuthEndpointUri(), config.getTokenEndpointUri(), null), config.getClientId(), "code",
                    config.getRedirectUri()).build();
            Intent unknownCode = new AuthorizationResponse.Builder(request).setAuthorizationCode("unknown").build().toIntent();
            // Clearing removes the earlier -6, so awaitResult waits for the token endpoint's
            // answer.
            login.results.clear();
            deliverToTokenActivity(activity, unknownCode, LoginController.LOGIN_ACTION);
            assertEquals("code refused by the token endpoint", -8, errorCode(awaitResult(login)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void availabilityAndSigningCertificateFingerprint() throws Exception {
        MainActivity activity = Host.launch().get();
        assertEquals("true", Host.execute(activity, PLUGIN, "isAvailable").message());
        // The app's signature is replaced with the ASCII bytes abc so the expected fingerprint is
        // fixed.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("abc".getBytes("US-ASCII"))};
        assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D",
                Host.execute(activity, PLUGIN, "getSigningCertificateFingerprint").message());
    }
}
