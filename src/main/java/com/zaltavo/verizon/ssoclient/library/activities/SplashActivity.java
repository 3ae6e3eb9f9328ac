/*
 * Entry screen of the client. onCreate saves the GET_TOKEN request state as false through
 * AppProperties. The login, new profile and forgot login buttons each start their screen for a
 * result with request code 1, learn more starts its screen with no result expected, and remind
 * later closes this screen.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltavo.verizon.ssodownloadable.R;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import unnamed.TokenRequestType;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // A user who opens the app is interacting, as with an interactive token query.
        AppProperties.saveRequestState(this, TokenRequestType.GET_TOKEN, false);

    }

    public void onLogin(View v) {
        Intent i = new Intent(v.getContext(), LoginActivity.class);
            startActivityForResult(i, 1);
    }

    public void onCreateNewProfile(View v) {
        Intent i = new Intent(v.getContext(), ProfileActivity.class);
            startActivityForResult(i, 1);
    }

    public void onForgotLogin(View v) {
        Intent i = new Intent(v.getContext(), ForgotLoginActivity.class);
            startActivityForResult(i, 1);
    }

    public void onLearnMore(View v) {
        startActivity(new Intent(v.getContext(), LearnMoreActivity.class));
    }

    public void onRemindLater(View v) {
        // Closes only this screen.
        this.finish();
    }
}
