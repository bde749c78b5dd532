/*
 * Presents a full-width login dialog that signs in either with a username and password or through
 * Facebook, reports the outcome through a ServerResponseCallback and then dismisses itself. If the
 * shared Instagram client is already logged in, the constructor reports true at once and closes
 * the dialog without wiring any fields. Otherwise it prefills the saved username and a password
 * that is decrypted with a key derived from that username. A credential login stores the username
 * and the re-encrypted password only after a successful response. A Facebook login hands the
 * current access token to InstagramLogin in place of a password.
 */
package com.quavavel.followersandlikes.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quavavel.followersandlikes.App;
import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.classes.InstagramLogin;
import com.quavavel.followersandlikes.helpers.CryptoHelper;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;

import java.util.Arrays;

public class LoginDialog {

    /**
     * Kept as fields so the click handlers can start and revert each button's progress animation.
     */
    private CircularProgressButton loginButton,facebookButton;

    private EditText usernameField,passwordField;

    public LoginDialog(Activity activity, CallbackManager fbCallbackManager, ServerResponseCallback serverResponseCallback){
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_login);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Clearing the window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(null);
        // The dialog is shown before the login check, so an already logged-in user sees it open
        // and close immediately.
        dialog.show();

        if(InstagramHelper.instagramClient != null && InstagramHelper.instagramClient.isLoggedIn()){
            serverResponseCallback.onServerResponse(true);
            dialog.dismiss();
            return;
        }

        usernameField = dialog.findViewById(R.id.edit_username);
        passwordField = dialog.findViewById(R.id.edit_password);

        // Both reads default to an empty string. Decryption runs only when both values exist,
        // because the key comes from the username, so a saved username with no saved password
        // leaves the password field empty.
        String username = App.preferences.getString(InstagramHelper.usernameKey,"");
        String encryptedPassword = App.preferences.getString(InstagramHelper.passwordKey,"");
        String password = "";
        if(encryptedPassword!=null && !encryptedPassword.isEmpty() && username!=null && !username.isEmpty()){
            password = CryptoHelper.decrypt(encryptedPassword,CryptoHelper.deriveKey(username));
        }

        if(username!=null && !username.isEmpty()){
            usernameField.setText(username);
        }

        if(!password.isEmpty()){
            passwordField.setText(password);
        }

        loginButton = dialog.findViewById(R.id.btn_login);
        // The lambdas capture the constructor's callback, dialog and activity, so the handlers
        // need no extra fields.
        loginButton.setOnClickListener(view -> loginWithCredentials(serverResponseCallback,dialog,activity,view));

        facebookButton = dialog.findViewById(R.id.btn_fb_login);
        facebookButton.setOnClickListener(view -> startFacebookLogin(activity, fbCallbackManager, serverResponseCallback, dialog, view));
    }

    private void startFacebookLogin(Activity activity, CallbackManager fbCallbackManager, ServerResponseCallback serverResponseCallback, Dialog dialog, View view) {
        facebookButton.startAnimation();

        LoginManager loginManager = LoginManager.getInstance();
        // WEB_VIEW_ONLY makes the Facebook SDK show its login page inside a web view instead of
        // using the installed Facebook app.
        loginManager.setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        loginManager.logInWithReadPermissions(activity, Arrays.asList("instagram_basic","public_profile"));

        // The activity must forward its activity results to this CallbackManager, or none of these
        // methods run.
        loginManager.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The token of the current Facebook access token is passed in the password
                // position, with the first flag true and an empty username.
                String accessToken = AccessToken.getCurrentAccessToken().getToken();

                // The dialog closes whatever the response is, so the button animation is not
                // reverted on this path.
                new InstagramLogin(true, "", accessToken, serverResponse -> {
                    if(serverResponseCallback!=null){
                        serverResponseCallback.onServerResponse(serverResponse);
                    }

                    dialog.dismiss();
                });
            }

            @Override
            public void onCancel() {
                // A cancel or an error only reverts the button so the user can try again; the
                // dialog stays open and the caller's callback is not invoked.
                facebookButton.revertAnimation(() -> null);
            }

            @Override
            public void onError(FacebookException error) {
                InstagramHelper.logMessage(error.getMessage());
                error.printStackTrace();

                facebookButton.revertAnimation(() -> null);
            }
        });
    }

    private void loginWithCredentials(ServerResponseCallback serverResponseCallback, Dialog dialog, Activity activity, View view) {
        // The animation starts before validation, so a click with an empty field spins briefly and
        // then reverts.
        loginButton.startAnimation();
        boolean shouldStart = true;

        // Either field being empty blocks the request; whitespace counts as filled because nothing
        // is trimmed.
        if(passwordField.getText().toString().isEmpty() || usernameField.getText().toString().isEmpty()){
            shouldStart = false;
        }

        if(shouldStart){
            new InstagramLogin(false, usernameField.getText().toString(), passwordField.getText().toString(), serverResponse -> {
                // only credentials that logged in are kept
                if(serverResponse){
                    // The key is derived from the username as typed, matching the constructor,
                    // which derives it from the saved username when decrypting.
                    String encryptedPassword = CryptoHelper.encrypt(passwordField.getText().toString(), CryptoHelper.deriveKey(usernameField.getText().toString()));

                    // The username and password are stored as two separate asynchronous edits.
                    App.preferences.edit().putString(InstagramHelper.usernameKey,usernameField.getText().toString()).apply();
                    App.preferences.edit().putString(InstagramHelper.passwordKey,encryptedPassword).apply();
                }

                if(serverResponseCallback!=null){
                    serverResponseCallback.onServerResponse(serverResponse);
                }
                // The dialog is dismissed on failure as well as on success; the caller learns the
                // outcome from the boolean it receives.
                dialog.dismiss();
            });
        }else{
            // Shows a tooltip above the username field for five seconds; any touch closes it and
            // consumes that touch.
            loginButton.revertAnimation(() -> null);
            new Tooltip.Builder(activity)
                    .anchor(usernameField, 0, 0, false)
                    .text(activity.getString(R.string.fill_login_details))
                    .arrow(true)
                    .closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME())
                    .showDuration(5000)
                    .fadeDuration(300)
                    .overlay(true)
                    .create()
                    .show(usernameField, Tooltip.Gravity.TOP, true);
        }
    }
}
