/*
 * Robolectric tests of the login dialog that MainActivity shows: username and password, the
 * empty-field tooltip, and the Facebook button. Each outcome is read from
 * InstagramHelper.instagramClient, which stays null until a login succeeds. The Facebook path goes
 * through the LoginManager class under stubs, which answers with whatever AccessToken is current.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.quavavel.followersandlikes.activities.MainActivity;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Stubs {

    private static Dialog openLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog closes on a wrong password too, since the failing test also waits here for it to
     * be dismissed.
     */
    private static void logIn(Dialog dialog, String username, String password) throws Exception {
        ((EditText) dialog.findViewById(R.id.edit_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
        Stubs.await(() -> !dialog.isShowing());
    }

    @Test
    public void credentialsLogInAndTheStoredPasswordIsEncryptedAndPrefilled() throws Exception {
        logIn(openLogin(), "alice", "alicepw");
        assertEquals(1001, InstagramHelper.instagramClient.getUserId());
        // The stored value must not contain the plain password; the exact encoding is not checked.
        assertFalse(App.preferences.getString(InstagramHelper.passwordKey, "").contains("alicepw"));

        // Clearing the client makes MainActivity ask for a login again, while the preferences
        // saved by the first login remain.
        InstagramHelper.instagramClient = null;
        Dialog next = openLogin();
        assertEquals("alice", ((EditText) next.findViewById(R.id.edit_username)).getText().toString());
        // The password comes back decrypted into the field.
        assertEquals("alicepw", ((EditText) next.findViewById(R.id.edit_password)).getText().toString());
    }

    @Test
    public void wrongPasswordLeavesTheUserLoggedOut() throws Exception {
        logIn(openLogin(), "alice", "nope");
        assertNull(InstagramHelper.instagramClient);
    }

    @Test
    public void anEmptyFieldShowsTheTooltipInstead() {
        Dialog dialog = openLogin();
        ((EditText) dialog.findViewById(R.id.edit_username)).setText("alice");
        // Only the username is filled, so the tooltip appears within the click and is checked
        // without waiting.
        dialog.findViewById(R.id.btn_login).performClick();

        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fill_login_details), ((TextView) tooltip.getContentView()).getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void facebookLogsInWithTheSignedInAccountsToken() throws Exception {
        // The stub LoginManager succeeds with this token, and the Instagram server resolves it to
        // alice, user 1001.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-alice"));
        Dialog dialog = openLogin();
        dialog.findViewById(R.id.btn_fb_login).performClick();
        Stubs.await(() -> !dialog.isShowing());
        assertEquals(1001, InstagramHelper.instagramClient.getUserId());
    }

    @Test
    public void facebookWithoutASignedInAccountIsCancelled() throws Exception {
        Dialog dialog = openLogin();
        dialog.findViewById(R.id.btn_fb_login).performClick();
        // Without a token the login is cancelled and the dialog never closes, so the wait is for
        // the Facebook button to be enabled again.
        Stubs.await(() -> dialog.findViewById(R.id.btn_fb_login).isEnabled());
        assertTrue(dialog.isShowing());
        assertNull(InstagramHelper.instagramClient);
    }
}
