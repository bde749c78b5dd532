/*
 * Robolectric tests of promoting a post from ActivityOwnPosts. The floating button opens a dialog
 * to choose whose feed, either the user's own or one found by search. A feed dialog then lists
 * that feed's posts, and an assign dialog takes the number of likes. The tests work through the
 * latest dialog and popup Robolectric recorded. Each one ends by waiting until the backend server
 * lists the post for the user and the own-posts list shows it as its only row. Each like assigned
 * costs one credit of the 20 the backend starts with.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.activities.ActivityOwnPosts;
import com.quavavel.followersandlikes.adapters.FeedAdapter;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import dev.daltalor.com.instagram4android.requests.InstagramUserFeedRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramFeedItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Promoting a post from the own-posts screen: whose feed, which post, how many likes. */
@RunWith(RobolectricTestRunner.class)
public class PromoteTest extends Stubs {
    private ActivityOwnPosts screen;
    private Dialog source;


    /**
     * The login comes before the activity starts, so the screen, and the dialog its fab opens, act
     * as that user.
     */
    private void openSource(String username) throws Exception {
        Stubs.login(username);
        screen = Robolectric.buildActivity(ActivityOwnPosts.class).setup().get();
        screen.findViewById(R.id.fab).performClick();
        source = ShadowDialog.getLatestDialog();
    }

    /** Types into the search field (again, until the following list has come) and picks the suggestion shown. */
    private void search(String text, String suggestion) throws Exception {
        EditText field = source.findViewById(R.id.edit_search_user_feed);
        field.setText(text);
        // The wait ends only when the popup's list holds exactly one row with the expected name; a
        // missing or hidden popup counts as not ready yet.
        Stubs.await(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup == null || !popup.isShowing()) {
                field.setText(text);
                return false;
            }
            RecyclerView suggestions = popup.getContentView().findViewById(R.id.rv_user_search);
            return suggestions.getChildCount() == 1
                    && suggestion.equals(((TextView) suggestions.getChildAt(0).findViewById(R.id.user_search_username)).getText().toString());
        });
        ((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_user_search)).getChildAt(0).performClick();
    }

    /** Waits for the feed dialog to show the feed, and gives its first post the likes. */
    private void pickFirstPost(int feedSize, String likes) throws Exception {
        Stubs.await(() -> {
            // The feed dialog is the latest one but may not exist yet, so a null list counts as
            // not ready.
            RecyclerView feed = ShadowDialog.getLatestDialog().findViewById(R.id.rv_feed);
            return feed != null && feed.getChildCount() == feedSize;
        });
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_feed)).getChildAt(0).performClick();
        // Idles so the click has shown the assign dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog assign = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) assign.findViewById(R.id.edit_assign_count)).setText(likes);
        assign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the positive button's posted work so the publish request starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitPromoted(String userPk, String postId) throws Exception {
        // Matches the whole quoted field, so an id that merely starts with postId does not count.
        Stubs.await(() -> Stubs.backend("get_own_posts.php", "userPk", userPk).contains("\"postId\": \"" + postId + "\""));
        RecyclerView posts = screen.findViewById(R.id.rv_posts);
        // Fresh servers for each test mean the promoted post is the only row.
        Stubs.await(() -> posts.getChildCount() == 1);
    }

    @Test
    public void theOwnFeedsNewestPostGetsTheLikes() throws Exception {
        openSource("bob");
        source.findViewById(R.id.btn_open_my_feed).performClick();
        // Bob's feed has two posts, and the first, his newest, is 2200002; 4 likes take his
        // credits from 20 to 16.
        pickFirstPost(2, "4");
        awaitPromoted("1002", "2200002");
        assertTrue(Stubs.backend("get_user_data.php", "userPk", "1002").contains("\"credits\": 16"));
    }

    @Test
    public void aReusedFeedRowShowsOnlyTheIconOfItsItem() throws Exception {
        openSource("bob");
        // The adapter is built directly from dave's (1004) and then alice's (1001) feed, fetched
        // with bob's client, so positions 0 to 2 are the items named below.
        List<InstagramFeedItem> items = new ArrayList<>(InstagramHelper.instagramClient.sendRequest(new InstagramUserFeedRequest(1004)).getItems());
        items.addAll(InstagramHelper.instagramClient.sendRequest(new InstagramUserFeedRequest(1001)).getItems());
        FeedAdapter adapter = new FeedAdapter(screen, items);
        // Binding one holder to three items in turn stands in for a recycled row; each bind must
        // reset the icons the previous one set.
        FeedAdapter.FeedViewHolder row = adapter.onCreateViewHolder(null, 0);
        adapter.onBindViewHolder(row, 0); // dave's carousel
        adapter.onBindViewHolder(row, 1); // dave's video
        assertEquals(View.GONE, row.itemView.findViewById(R.id.img_carousel).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_video).getVisibility());
        adapter.onBindViewHolder(row, 2); // alice's picture
        assertEquals(View.GONE, row.itemView.findViewById(R.id.img_video).getVisibility());
    }

    @Test
    public void aPrivateProfileCantPromoteItsOwnFeed() throws Exception {
        openSource("carol");
        source.findViewById(R.id.btn_open_my_feed).performClick();
        // Carol's profile is private, so her own feed is refused with this dialog instead of being
        // opened.
        assertEquals(screen.getString(R.string.profile_is_private), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aFollowedUsersPostIsFoundBySearch() throws Exception {
        openSource("bob");
        // The text ali is enough to match alice, whom bob follows; her first post, 2100002, gets 2
        // likes.
        search("ali", "alice");
        pickFirstPost(2, "2");
        awaitPromoted("1002", "2100002");
    }

    @Test
    public void anUnfollowedUserIsSearchedPubliclyAndAMissingOneIsReported() throws Exception {
        openSource("bob");
        String label = screen.getString(R.string.search_publicly);
        // A user bob does not follow is offered as a public-search row, labelled search_publicly
        // plus the name. Picking nobody, who has no account, gives the username_not_found toast.
        search("nobody", label + " nobody");
        Stubs.await(() -> screen.getString(R.string.username_not_found).equals(ShadowToast.getTextOfLatestToast()));

        // dave is found by public search; his feed's first post is 2400002.
        search("dave", label + " dave");
        pickFirstPost(2, "1");
        awaitPromoted("1002", "2400002");
    }
}
