/*
 * Receives authorization results as intents from the sign-in browser and forwards each one,
 * through checkIntent, to the shared LoginController held by GoogleAppAuthManager. This happens in
 * both onCreate and onStart, and the activity closes itself at the end of onStart.
 */
package com.google.appauth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

// super lightweight Activity that fields intent
// redirects from the ChromeCustomTabs being used to sign in
public class TokenActivity extends AppCompatActivity{

    private static final String TAG = "TokenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG , "TokenActivity onCreate");

        Intent intent = this.getIntent();

        if (intent != null) {
            LoginController loginController = GoogleAppAuthManager.getLoginController();
            // checkIntent marks the intent as used, so the same call in onStart is skipped for an
            // intent already handled here.
            loginController.checkIntent(this.getIntent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG , "TokenActivity onStart");

        Intent intent = this.getIntent();

        if (intent != null) {
            LoginController loginController = GoogleAppAuthManager.getLoginController();
            loginController.checkIntent(this.getIntent());
        }

        // The activity closes straight away, so the user returns to the app's own activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG , "TokenActivity onDestroy");
    }
}
