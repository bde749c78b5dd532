/*
 * Two constructors reduce either a stored Post or an Instagram feed item to the same post id and
 * preview URL, so the rest of the class works the same on either source. showAssignLikesDialog
 * shows the preview in dialog_assign with a count field; OK passes the typed count to publish.
 * That method creates a PostPublisher with the like count and its total cost, and the publisher
 * answers the callback.
 */
package com.quavavel.followersandlikes.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.classes.ImageLoader;
import com.quavavel.followersandlikes.classes.posts.PostPublisher;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.models.Post;

import dev.daltalor.com.instagram4android.requests.payload.InstagramFeedItem;

/**
 * Asks how many likes a post gets and publishes it; each like costs what a like earns.
 */
public class AssignLikesDialog {

    private final String postId;
    private final String previewUrl;

    public AssignLikesDialog(Post post) {
        postId = post.getPostId();
        previewUrl = post.getPreviewUrl();
    }

    public AssignLikesDialog(InstagramFeedItem item) {
        // The feed item's numeric pk becomes the string id, and its preview URL comes from
        // InstagramHelper.getMediaUrl.
        postId = String.valueOf(item.getPk());
        previewUrl = InstagramHelper.getMediaUrl(item);
    }

    public void showAssignLikesDialog(Activity activity, ServerResponseCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_assign, null);
        ImageLoader.loadImage(activity, previewUrl, view.findViewById(R.id.img_assign_preview));
        EditText countField = view.findViewById(R.id.edit_assign_count);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.assign_likes_title))
                .setView(view)
                .setPositiveButton(activity.getString(android.R.string.ok), (dialogInterface, i) -> publish(countField.getText().toString(), callback))
                .setNegativeButton(activity.getString(android.R.string.cancel), null)
                .create().show();
    }

    private void publish(String count, ServerResponseCallback callback) {
        // An empty count creates no publisher, so the callback never runs.
        if (count.isEmpty()) return;

        int likes = Integer.parseInt(count);
        // Total cost is likes times InstagramHelper.likeCost, computed as an int: with a likeCost
        // of 2, 25 likes cost 50.
        new PostPublisher(postId, previewUrl, likes, likes * InstagramHelper.likeCost, callback);
    }
}
