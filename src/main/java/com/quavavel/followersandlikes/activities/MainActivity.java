/*
 * Wires the main screen: onCreate makes one Facebook CallbackManager, hooks the four buttons to
 * openScreen and at once shows a LoginDialog. A successful login starts UserDataLoader, and when
 * it finishes the value in InstagramHelper.credits is written into the credits text. Each button
 * opens its own LoginDialog on the same CallbackManager and starts its screen only when that
 * dialog reports a login.
 */
package com.quavavel.followersandlikes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.classes.api.UserDataLoader;
import com.quavavel.followersandlikes.dialogs.LoginDialog;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

/**
 * The hub: asks for login, shows the credits and opens the four screens, each behind a login.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Shared by every LoginDialog here; a Facebook login only finishes if this manager gets the
     * onActivityResult calls forwarded below.
     */
    private CallbackManager callbackManager;
    private TextView creditsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        callbackManager = CallbackManager.Factory.create();
        creditsText = findViewById(R.id.tv_credits);

        findViewById(R.id.btn_follow_users).setOnClickListener(view -> openScreen(ActivityFollowUsers.class));
        findViewById(R.id.btn_like_posts).setOnClickListener(view -> openScreen(ActivityLikePosts.class));
        findViewById(R.id.btn_own_posts).setOnClickListener(view -> openScreen(ActivityOwnPosts.class));
        findViewById(R.id.btn_follow_orders).setOnClickListener(view -> openScreen(ActivityOwnFollowOrders.class));

        new LoginDialog(this, callbackManager, this::onLoginResult);
    }

    private void onLoginResult(boolean loggedIn) {
        if (loggedIn) {
            // The success flag is ignored: credits are shown either way, so after a failed load
            // the last stored value stays on screen.
            new UserDataLoader(success -> showCredits());
        }
    }

    private void openScreen(Class<?> screen) {
        // A new dialog on every click; a false result starts no screen and leaves the hub as it
        // is.
        new LoginDialog(this, callbackManager, loggedIn -> {
            if (loggedIn) startActivity(new Intent(this, screen));
        });
    }

    private void showCredits() {
        creditsText.setText(String.valueOf(InstagramHelper.credits));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the other screens keep credits up to date with what is earned and spent there
        showCredits();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
