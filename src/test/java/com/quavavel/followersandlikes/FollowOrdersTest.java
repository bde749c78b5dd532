/*
 * Drives the own-follow-orders screen as bob against the stub services. It covers ordering follows
 * for himself, pausing, resuming and removing that order, and ordering follows for searched users,
 * including one behind a confirmation. It also covers a user picked from the suggestion popup of
 * followed accounts. assign answers the count dialog, and awaitOrder waits for a grid row to show
 * the expected name and count. Each test checks both the screen and what the stub backend now
 * returns.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.activities.ActivityOwnFollowOrders;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowOrdersTest extends Stubs {
    private ActivityOwnFollowOrders screen;
    private RecyclerView grid;

    @Before
    public void openOrders() throws Exception {
        // Logs in before the screen is built, so it loads with bob's data. The backend queries
        // below use userPk 1002 for him.
        Stubs.login("bob");
        screen = Robolectric.buildActivity(ActivityOwnFollowOrders.class).setup().get();
        grid = screen.findViewById(R.id.rv_follow_orders);
    }


    /** Answers the assign dialog for the user with the follows. */
    private void assign(String username, String follows) {
        // Idles the main looper first, so the dialog opened by the previous click is showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails at once if the dialog was opened for a different user.
        assertEquals(username, ((TextView) dialog.findViewById(R.id.tv_assign_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_assign_count)).setText(follows);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so the click's handlers have run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitOrder(int position, String username, String followsLeft) throws Exception {
        Stubs.await(() -> {
            // Returns null while the row is not laid out yet, which just makes the wait poll
            // again.
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(position);
            return row != null && username.equals(((TextView) row.itemView.findViewById(R.id.tv_item_username)).getText().toString())
                    && followsLeft.equals(((TextView) row.itemView.findViewById(R.id.tv_item_followers_left)).getText().toString());
        });
    }

    private int pauseIcon() {
        // Reads which drawable resource the pause button was last given, so the play and pause
        // states can be told apart.
        return shadowOf(((ImageView) screen.findViewById(R.id.img_btn_order_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theOwnOrderShowsItsCounterPausesResumesAndIsRemoved() throws Exception {
        assertEquals("bob", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
        screen.findViewById(R.id.btn_get_followers).performClick();
        // Orders two follows for his own account; the dialog must name bob.
        assign("bob", "2");
        TextView counter = screen.findViewById(R.id.tv_followers_left);
        Stubs.await(() -> counter.getText().toString().equals("2"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_btns_layout).getVisibility());
        assertEquals(R.drawable.ic_pause, pauseIcon());
        assertEquals(10, InstagramHelper.credits); // 20 - 2 follows * 5

        // Each click flips the icon. The change can come later, so the test waits rather than
        // asserting at once.
        screen.findViewById(R.id.img_btn_order_pause).performClick();
        Stubs.await(() -> pauseIcon() == R.drawable.ic_play);
        screen.findViewById(R.id.img_btn_order_pause).performClick();
        Stubs.await(() -> pauseIcon() == R.drawable.ic_pause);

        screen.findViewById(R.id.img_btn_order_remove).performClick();
        // Confirms the removal dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The backend first holds no orders for bob; only then does the counter drop to 0 and the
        // buttons hide.
        Stubs.await(() -> Stubs.backend("get_own_follow_orders.php", "userPk", "1002").equals("[]"));
        Stubs.await(() -> counter.getText().toString().equals("0"));
        assertEquals(View.GONE, screen.findViewById(R.id.img_btns_layout).getVisibility());
    }

    @Test
    public void aFailedLoadClearsTheLoadingBar() throws Exception {
        InstagramHelper.baseUrl = Stubs.instagramUrl; // answers the backend's calls with 404
        ActivityOwnFollowOrders failed = Robolectric.buildActivity(ActivityOwnFollowOrders.class).setup().get();
        // The loading bar must be hidden even though the load failed.
        Stubs.await(() -> failed.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
    }

    @Test
    public void searchedUsersAreOrderedAPrivateOneAfterConfirmation() throws Exception {
        EditText search = screen.findViewById(R.id.edit_search_username);
        search.setText("carol");
        screen.findViewById(R.id.img_action_search).performClick();
        // The confirmation is an androidx dialog, which ShadowAlertDialog does not track, so it is
        // found through ShadowDialog.
        Stubs.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assign("carol", "1");
        awaitOrder(0, "carol", "1");
        // The backend's JSON for bob's own orders now lists carol.
        assertTrue(Stubs.backend("get_own_follow_orders.php", "userPk", "1002").contains("\"username\": \"carol\""));

        search.setText("dave");
        screen.findViewById(R.id.img_action_search).performClick();
        // dave gets no confirmation: the assign dialog shows up directly, and his order lands in
        // the second row.
        Stubs.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_assign_name) != null);
        assign("dave", "3");
        awaitOrder(1, "dave", "3");
    }

    @Test
    public void aSuggestedFollowedUserIsOrdered() throws Exception {
        EditText search = screen.findViewById(R.id.edit_search_username);
        // Sets the text on every poll, so the search is retriggered until the suggestion popup is
        // showing.
        Stubs.await(() -> {
            search.setText("ali");
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        RecyclerView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_user_search);
        // Exactly one followed account matches ali, and its row is clicked.
        Stubs.await(() -> suggestions.getChildCount() == 1);
        suggestions.getChildAt(0).performClick();
        assign("alice", "1");
        awaitOrder(0, "alice", "1");
        // The order reaches another user's queue: user 1005 is now offered alice, id 1001.
        assertTrue(Stubs.backend("get_orders_to_follow.php", "userPk", "1005").contains("\"toFollowId\": 1001"));
    }
}
