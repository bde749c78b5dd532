/*
 * Follows the path from the splash's get-followers button to the hub. The hub opens a login dialog
 * and shows bob's 20 credits once he is logged in. Each of its four buttons then starts its own
 * screen.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quavavel.followersandlikes.activities.ActivityFollowUsers;
import com.quavavel.followersandlikes.activities.ActivityLikePosts;
import com.quavavel.followersandlikes.activities.ActivityOwnFollowOrders;
import com.quavavel.followersandlikes.activities.ActivityOwnPosts;
import com.quavavel.followersandlikes.activities.ActivitySplash;
import com.quavavel.followersandlikes.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HubTest extends Stubs {

    @Test
    public void getFollowersLeadsToTheHubWhichShowsTheCreditsAndOpensTheFourScreens() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        splash.findViewById(R.id.splash_get_followers).performClick();
        // Only the intent is checked here; the hub is then built separately.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The hub asks for a login as soon as it is set up.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edit_username)).setText("bob");
        ((EditText) login.findViewById(R.id.edit_password)).setText("bobpw");
        login.findViewById(R.id.btn_login).performClick();
        TextView credits = hub.findViewById(R.id.tv_credits);
        Stubs.await(() -> credits.getText().toString().equals("20"));

        int[] buttons = {R.id.btn_follow_users, R.id.btn_like_posts, R.id.btn_own_posts, R.id.btn_follow_orders};
        Class<?>[] screens = {ActivityFollowUsers.class, ActivityLikePosts.class, ActivityOwnPosts.class, ActivityOwnFollowOrders.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            // The start can come after a delay, so the test waits for it. getNextStartedActivity
            // then removes that intent, leaving the next peek to see only the next click's screen.
            Stubs.await(() -> shadowOf(hub).peekNextStartedActivity() != null);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
