/*
 * Builds an AlertDialog from dialog_assign showing the order's profile picture cropped to a circle
 * and its username, with a count field. Pressing OK turns the typed count into a FollowOrder for
 * the order's target pk, username and picture; cancel does nothing. The listener is read when OK
 * is pressed, not when the dialog opens, so setListener may be called after the constructor as
 * long as it happens before the user confirms.
 */
package com.quavavel.followersandlikes.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.classes.ImageLoader;
import com.quavavel.followersandlikes.classes.follows.FollowOrder;
import com.quavavel.followersandlikes.models.Order;

/**
 * Shows the order's user, asks how many follows it gets and sends the follow order; the listener gets the answer.
 */
public class AssignFollowersDialog {

    /**
     * Null until setListener is called; whatever it holds at OK time is what the FollowOrder gets.
     */
    private ServerResponseCallback listener;

    public AssignFollowersDialog(Activity activity, Order order) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_assign, null);
        ImageLoader.loadRoundedImage(activity, order.getProfilePicUrl(), view.findViewById(R.id.img_assign_preview));
        ((TextView) view.findViewById(R.id.tv_assign_name)).setText(order.getUsername());
        EditText countField = view.findViewById(R.id.edit_assign_count);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.assign_followers_title))
                .setView(view)
                .setPositiveButton(activity.getString(android.R.string.ok), (dialogInterface, i) -> sendOrder(order, countField.getText().toString()))
                .setNegativeButton(activity.getString(android.R.string.cancel), null)
                .create().show();
    }

    private void sendOrder(Order order, String count) {
        // An empty field sends no order and gives the listener no answer at all.
        if (count.isEmpty()) return;

        new FollowOrder(order.getTargetPk(), order.getUsername(), order.getProfilePicUrl(), Integer.parseInt(count))
                .setCallback(listener);
    }

    public void setListener(ServerResponseCallback listener) {
        this.listener = listener;
    }
}
