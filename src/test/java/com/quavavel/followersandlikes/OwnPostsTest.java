/*
 * Robolectric tests of ActivityOwnPosts, the list of the logged-in user's promoted posts with its
 * pause, remove and assign-likes controls. Before each test, bob promotes two posts on the backend
 * server, one with 5 likes and one with 0. The list is opened once both rows are shown. The row
 * helpers read and click views through a row's view holder, which exists only while that row is
 * laid out.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.activities.ActivityOwnPosts;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OwnPostsTest extends Stubs {
    private ActivityOwnPosts screen;
    private RecyclerView list;

    @Before
    public void openOwnPosts() throws Exception {
        // The promotions come before the login, so the credits it loads are already 20 - 5 - 0 =
        // 15, the base for the 12 checked later.
        Stubs.promote("1002", "2200001", 5);
        // With zero likes left, this post shows as completed.
        Stubs.promote("1002", "2200002", 0);
        Stubs.login("bob");
        screen = Robolectric.buildActivity(ActivityOwnPosts.class).setup().get();
        list = screen.findViewById(R.id.rv_posts);
        Stubs.await(() -> list.getChildCount() == 2);
    }


    private String text(int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private void click(int row, int id) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    private void awaitText(int row, int id, String expected) throws Exception {
        // The child count is checked first because findViewHolderForAdapterPosition gives null for
        // a row that is not laid out yet.
        Stubs.await(() -> list.getChildCount() > row && expected.equals(text(row, id)));
    }

    @Test
    public void listsTheOwnPostsWithTheirLikesStatusAndDate() {
        // Row 0 is the 5-like post, and its date is the dateAdded that Stubs.promote sends.
        assertEquals("5", text(0, R.id.tv_likes_left));
        assertEquals(screen.getString(R.string.post_status_in_progress), text(0, R.id.tv_post_status));
        assertEquals(InstagramHelper.formatTimestamp(1700000000000L), text(0, R.id.tv_date_added));
        assertEquals(screen.getString(R.string.post_status_completed), text(1, R.id.tv_post_status));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void aFailedLoadClearsTheLoadingBar() throws Exception {
        InstagramHelper.baseUrl = Stubs.instagramUrl; // answers the backend's calls with 404
        ActivityOwnPosts failed = Robolectric.buildActivity(ActivityOwnPosts.class).setup().get();
        // Only the loading bar is checked: after the failed request it must end up GONE.
        Stubs.await(() -> failed.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
    }

    @Test
    public void pausesAndResumesAPost() throws Exception {
        // The same button toggles: the first click pauses and the second resumes, and each step
        // waits for the new status text.
        click(0, R.id.img_btn_pause);
        awaitText(0, R.id.tv_post_status, screen.getString(R.string.post_status_paused));
        click(0, R.id.img_btn_pause);
        awaitText(0, R.id.tv_post_status, screen.getString(R.string.post_status_in_progress));
    }

    @Test
    public void deletesAPostAfterConfirmation() throws Exception {
        click(1, R.id.img_btn_remove);
        // Only the confirmation's positive button removes the post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Stubs.await(() -> list.getAdapter().getItemCount() == 1);
        // The row leaving the adapter is not enough; the backend must also stop listing the post.
        Stubs.await(() -> !Stubs.backend("get_own_posts.php", "userPk", "1002").contains("2200002"));
    }

    @Test
    public void givesAPostMoreLikesForCredits() throws Exception {
        // Clicking the row itself, not one of its buttons, opens the assign dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog assign = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.assign_likes_title), shadowOf(assign).getTitle().toString());
        ((EditText) assign.findViewById(R.id.edit_assign_count)).setText("3");
        assign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before waiting on the row.
        shadowOf(Looper.getMainLooper()).idle();
        // The 5 likes left plus the 3 assigned.
        awaitText(0, R.id.tv_likes_left, "8");
        assertEquals(12, InstagramHelper.credits); // 20 - 5 - 3
    }
}
