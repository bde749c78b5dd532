/*
 * Lists a user's posts in a RecyclerView, each row with its preview, like count, formatted
 * taken-at date, a status label and pause and remove buttons. The status and the pause icon are
 * both derived at bind time from the like count and isActive. A row tap passes the Post and remove
 * passes the position. Pause passes the position with the flipped active flag, and the caller
 * updates the list and refreshes the row.
 */
package com.quavavel.followersandlikes.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.classes.ImageLoader;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.models.Post;

import java.util.List;

public class UserPostAdapter extends RecyclerView.Adapter<UserPostAdapter.UserPostViewHolder> {
    private Activity activity;
    private List<Post> posts;
    /**
     * Row taps call postClickListener with no null check, so it must be set before rows are
     * tapped; the pause and remove listeners may stay null.
     */
    private OnPostClickListener postClickListener;
    private OnPauseListener pauseListener;
    private OnRemoveClickListener removeListener;

    public interface OnPostClickListener {
        void onClick(Post post);
    }

    public interface OnRemoveClickListener {
        void onClick(int position);
    }

    /**
     * status is the requested new state, which is the opposite of the post's current isActive.
     */
    public interface OnPauseListener {
        void onPause(int position, boolean status);
    }


    public UserPostAdapter(Activity activity, List<Post> posts) {
        this.activity = activity;
        this.posts = posts;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public UserPostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(UserPostViewHolder holder, int i) {
        Post post = posts.get(i);
        // The likes-left label shows the post's like count.
        holder.likesLabel.setText(String.valueOf(post.getLikeCount()));
        // Active posts show the pause icon and inactive ones the play icon.
        holder.pauseImage.setImageResource(post.isActive() ? R.drawable.ic_pause : R.drawable.ic_play);

        // The date label shows the post's taken-at time as formatted by InstagramHelper.
        String added = InstagramHelper.formatTimestamp(post.getTakenAt());
        holder.dateLabel.setText(added);
        // The three status strings are read from resources on each bind; the check below picks one
        // of them.
        String completed = activity.getString(R.string.post_status_completed);
        String progress = activity.getString(R.string.post_status_in_progress);
        String paused = activity.getString(R.string.post_status_paused);

        // A positive like count shows in progress if the post is active and paused if not. Zero
        // or less shows completed whatever isActive says. For example, 3 and inactive gives
        // paused, and 0 and active gives completed.
        String status = post.getLikeCount() > 0 ? post.isActive() ? progress : paused : completed;

        holder.statusLabel.setText(status);
        ImageLoader.loadImage(activity, post.getPreviewUrl(), holder.previewImage);
    }

    public void setPostClickListener(OnPostClickListener listener) {
        this.postClickListener = listener;
    }

    public void setPauseListener(OnPauseListener listener){
        this.pauseListener = listener;
    }

    public void setRemoveListener(OnRemoveClickListener listener){
        this.removeListener = listener;
    }


    public UserPostViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Passes the parent for layout params without attaching; RecyclerView attaches the row.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_user_post, viewGroup, false);
        return new UserPostViewHolder(v);
    }

    class UserPostViewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage, pauseImage, removeButton;
        TextView likesLabel, dateLabel, statusLabel;


        UserPostViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.post_preview_img);
            likesLabel = itemView.findViewById(R.id.tv_likes_left);
            dateLabel = itemView.findViewById(R.id.tv_date_added);
            statusLabel = itemView.findViewById(R.id.tv_post_status);
            pauseImage = itemView.findViewById(R.id.img_btn_pause);
            removeButton = itemView.findViewById(R.id.img_btn_remove);
            removeButton.setOnClickListener(this::onRemoveClick);
            pauseImage.setOnClickListener(this::onPauseClick);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // No null check, so this depends on setPostClickListener having been called.
            postClickListener.onClick(posts.get(getAdapterPosition()));
        }

        private void onPauseClick(View view) {
            if (pauseListener != null) {
                // Reads isActive at tap time and sends its inverse: an active post sends false and
                // an inactive one sends true.
                pauseListener.onPause(getAdapterPosition(), !posts.get(getAdapterPosition()).isActive());
            }
        }

        private void onRemoveClick(View view) {
            if (removeListener != null){
                // Only the current position is sent; the listener removes the post from its own
                // list.
                removeListener.onClick(getAdapterPosition());
            }
        }

    }
}
