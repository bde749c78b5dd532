/*
 * Drives the follow screen, where a user works through other users' follow orders shown in a
 * pager. Orders are placed in the stub backend before login, and the screen is opened with a known
 * queue size. The tests then press follow or skip. They check the credits shown, the toast, the
 * backend's stored credits and queue, and the stub Instagram's following list.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.followersandlikes.activities.ActivityFollowUsers;
import com.quavavel.followersandlikes.classes.PostPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowUsersTest extends Stubs {
    private ActivityFollowUsers screen;
    private PostPager pager;


    /** Bob, who follows only alice on Instagram, opens the screen on the orders of alice, dave and erin. */
    private void openQueue() throws Exception {
        Stubs.orderFollows("1001", "alice", 2);
        Stubs.orderFollows("1004", "dave", 2);
        Stubs.orderFollows("1005", "erin", 2);
        Stubs.login("bob");
        openScreen(3);
    }

    private void openScreen(int queued) throws Exception {
        screen = Robolectric.buildActivity(ActivityFollowUsers.class).setup().get();
        pager = screen.findViewById(R.id.post_pager);
        // Waits until the adapter holds exactly the queued orders, so later steps see the full
        // queue.
        Stubs.await(() -> pager.getAdapter().getCount() == queued);
    }

    private List<String> shownNames() {
        // Reads only the pages the pager has created as children, not the whole queue.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            names.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_item_username)).getText().toString());
        return names;
    }

    private String credits() {
        return ((TextView) screen.findViewById(R.id.tv_credits)).getText().toString();
    }

    /**
     * Every follow removes the current order from the pager whatever its outcome, so the wait is
     * on the remaining count.
     */
    private void follow(int queueLeft) throws Exception {
        screen.findViewById(R.id.fab_follow).performClick();
        Stubs.await(() -> pager.getAdapter().getCount() == queueLeft);
    }

    @Test
    public void anAlreadyFollowedUserIsOnlyRecordedAndEachFollowEarnsCredits() throws Exception {
        openQueue();
        assertTrue(shownNames().contains("alice"));
        // Waits for the first page's profile picture to load before the credits are read.
        Stubs.await(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.img_item_user_profile_pic)).getDrawable() != null);
        assertEquals("20", credits());

        // alice is already followed, so the order is only recorded: a toast, and no credits.
        follow(2);
        assertEquals(screen.getString(R.string.already_followed), ShadowToast.getTextOfLatestToast());
        assertEquals("20", credits());

        // dave and erin are new follows earning 5 credits each, taking the total from 20 to 25 to
        // 30.
        follow(1);
        assertEquals("25", credits());
        follow(0);
        assertEquals("30", credits());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_nothing).getVisibility());

        // The backend keeps the 30 credits and bob's queue is empty. Instagram now lists dave and
        // erin among the accounts 1002 follows.
        assertTrue(Stubs.backend("get_user_data.php", "userPk", "1002").contains("\"credits\": 30"));
        assertEquals("[]", Stubs.backend("get_orders_to_follow.php", "userPk", "1002"));
        String following = Stubs.instagram("api/v1/friendships/1002/following/");
        assertTrue(following.contains("\"dave\"") && following.contains("\"erin\""));
    }

    @Test
    public void aFollowInstagramRefusesEarnsNothing() throws Exception {
        Stubs.orderFollows("1009", "zed", 2); // no such user on Instagram
        Stubs.login("bob");
        openScreen(1);
        follow(0);
        // A refused follow still leaves the queue but earns nothing, and the follow button works
        // again.
        assertEquals("20", credits());
        assertTrue(screen.findViewById(R.id.fab_follow).isEnabled());
    }

    @Test
    public void skipMovesOnAndWrapsToTheFirst() throws Exception {
        openQueue();
        View skip = screen.findViewById(R.id.fab_skip);
        // With three orders, one skip moves to 1. Two more go to 2 and then back to 0.
        skip.performClick();
        assertEquals(1, pager.getCurrentItem());
        skip.performClick();
        skip.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(shownNames().isEmpty());
    }
}
