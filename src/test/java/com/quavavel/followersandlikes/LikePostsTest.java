/*
 * Robolectric tests of the like queue. Other users promote posts on the backend server from
 * stubs/, then bob logs in and ActivityLikePosts is driven through its like and skip buttons.
 * After each click, Stubs.await runs the main looper until the pager's page count reaches the
 * expected number. The test then checks the credits label, the latest toast, and what the backend
 * and Instagram servers themselves answer. Each counted like adds one credit to the 20 the backend
 * starts every user with.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.followersandlikes.activities.ActivityLikePosts;
import com.quavavel.followersandlikes.classes.PostPager;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import dev.daltalor.com.instagram4android.requests.InstagramLikeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LikePostsTest extends Stubs {
    private ActivityLikePosts screen;
    private PostPager pager;


    /**
     * Bob opens the queue of alice's sunset, dave's video, alice's beach (which bob already liked on Instagram) and
     * carol's garden (carol is private and bob doesn't follow her, so Instagram refuses his like).
     */
    private void openQueue() throws Exception {
        // The order of these promotions is the order the later assertions rely on: the third like
        // meets the already liked post and the fourth the refused one. Each promotion is paid by
        // its owner, so bob keeps his 20 credits.
        Stubs.promote("1001", "2100001", 3);
        Stubs.promote("1004", "2400001", 3);
        Stubs.promote("1001", "2100002", 3);
        Stubs.promote("1003", "2300001", 3);
        Stubs.login("bob");
        // Liking alice's beach straight through the app's Instagram client, before the screen
        // opens, is what makes the third like find it already liked.
        InstagramHelper.instagramClient.sendRequest(new InstagramLikeRequest(2100002));
        openScreen(4);
    }

    private void openScreen(int queued) throws Exception {
        screen = Robolectric.buildActivity(ActivityLikePosts.class).setup().get();
        pager = screen.findViewById(R.id.post_pager);
        // The posts arrive from the backend after setup returns, so this waits until the adapter
        // holds all of them.
        Stubs.await(() -> pager.getAdapter().getCount() == queued);
    }

    private void like(int queueLeft) throws Exception {
        screen.findViewById(R.id.fab_like).performClick();
        // Every like, counted or not, removes the post from the pager, so the count falls 4, 3, 2,
        // 1, 0 across the test.
        Stubs.await(() -> pager.getAdapter().getCount() == queueLeft);
    }

    private String credits() {
        return ((TextView) screen.findViewById(R.id.tv_credits)).getText().toString();
    }

    @Test
    public void likesEarnCreditsAnAlreadyLikedPostIsOnlyMarkedAndARefusedLikeIsReported() throws Exception {
        openQueue();
        assertEquals("20", credits());
        // Besides the page count, this also waits for the first page's preview image before any
        // like.
        Stubs.await(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.img_item_post_pager)).getDrawable() != null);

        like(3);
        assertEquals("21", credits());
        like(2);
        assertEquals("22", credits());

        like(1);
        // The post leaves the queue but earns no credit, so the label stays at 22.
        assertEquals(screen.getString(R.string.already_liked), ShadowToast.getTextOfLatestToast());
        assertEquals("22", credits());

        like(0);
        assertEquals(screen.getString(R.string.toast_post_reported), ShadowToast.getTextOfLatestToast());
        assertEquals("22", credits());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_nothing).getVisibility());

        // The backend's own record agrees: 20 + 2 credits for bob (1002), and his queue is now
        // empty.
        assertTrue(Stubs.backend("get_user_data.php", "userPk", "1002").contains("\"credits\": 22"));
        assertEquals("[]", Stubs.backend("get_posts_to_like.php", "userPk", "1002"));
        // encodeShortId turns the media id into the p/ path, and the request runs in bob's
        // session, so viewer_has_liked refers to him.
        assertTrue(Stubs.instagram("p/" + InstagramHelper.encodeShortId("2100001")).contains("\"viewer_has_liked\": true"));
    }

    @Test
    public void aPostWhosePageIsGoneIsReportedAndFreesTheLikeButton() throws Exception {
        Stubs.promote("1001", "2199999", 3); // no such media on Instagram
        Stubs.login("bob");
        openScreen(1);
        View likeButton = screen.findViewById(R.id.fab_like);
        likeButton.performClick();
        // The failure shows only as a toast, so the wait is on its text; afterwards the button
        // must be enabled again for another try.
        Stubs.await(() -> screen.getString(R.string.connection_error_post).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(likeButton.isEnabled());
    }

    @Test
    public void skipMovesOnAndWrapsToTheFirst() throws Exception {
        openQueue();
        View skip = screen.findViewById(R.id.fab_skip);
        // Each click moves one page on, and from the last of the four it goes back to 0; no wait
        // is needed because the move happens within the click.
        for (int page : new int[]{1, 2, 3, 0}) {
            skip.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
    }
}
