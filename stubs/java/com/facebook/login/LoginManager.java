// Stand-in for Facebook Login's LoginManager: a login succeeds with the current AccessToken if one is set, else is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    // Only one way of logging in exists here.
    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    // Answers after the call returns, so a callback registered just after it is told.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                callback.onSuccess(new LoginResult(accessToken));
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * The callbackManager is ignored here, unlike the SDK, which delivers the login result through
     * it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
