/*
 * Lists follow orders in a RecyclerView, each row showing the profile picture, username,
 * follows-to-assign count and a pause or play button that matches the order's active state. Three
 * optional listeners receive the events. A row tap passes the Order itself, while pause and remove
 * pass only the adapter position. The caller therefore looks the order up in its own list and must
 * notify the adapter after changing it.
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
import com.quavavel.followersandlikes.models.Order;

import java.util.List;

public class FollowOrderAdapter extends RecyclerView.Adapter<FollowOrderAdapter.FollowOrderViewHolder> {
    private Activity activity;
    private List<Order> followOrders;
    /**
     * Each of these listeners may stay null, and the matching tap is then ignored.
     */
    private OnFollowOrderClickListener followOrderListener;
    private OnRemoveClickListener removeListener;
    private OnPauseClickListener pauseListener;

    public interface OnFollowOrderClickListener {
        void onFollowOrderClicked(Order order);
    }

    public interface OnRemoveClickListener {
        /**
         * Receives the row's adapter position, not the Order.
         */
        void onRemoveClicked(int position);
    }

    public interface OnPauseClickListener {
        void onPauseClicked(int position);
    }

    public FollowOrderAdapter(Activity activity, List<Order> followOrders) {
        this.activity = activity;
        this.followOrders = followOrders;
    }

    @Override
    public int getItemCount() {
        return followOrders.size();
    }

    public void setFollowOrderListener(OnFollowOrderClickListener followOrderListener) {
        this.followOrderListener = followOrderListener;
    }

    public void setPauseListener(OnPauseClickListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    public void setRemoveListener(OnRemoveClickListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public FollowOrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(FollowOrderViewHolder holder, int i) {
        Order o = followOrders.get(i);
        ImageLoader.loadRoundedImage(activity, o.getProfilePicUrl(), holder.profilePic);
        holder.username.setText(o.getUsername());
        // Shows the order's follows-to-assign count in the followers-left label.
        holder.followersLeft.setText(String.valueOf(o.getFollowsToAssign()));
        // An active order shows the pause icon and an inactive one the play icon, so the button
        // offers the opposite of the current state.
        int pauseIcon = o.isActive() ? R.drawable.ic_pause : R.drawable.ic_play;
        holder.pauseButton.setImageResource(pauseIcon);
    }

    public FollowOrderViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Passes the parent for layout params without attaching; RecyclerView attaches the row.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_follow_order, viewGroup, false);
        return new FollowOrderViewHolder(view);
    }

    class FollowOrderViewHolder extends RecyclerView.ViewHolder {
        ImageView profilePic, pauseButton, removeButton;
        TextView username, followersLeft;


        FollowOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.img_item_profile_pic);
            username = itemView.findViewById(R.id.tv_item_username);
            followersLeft = itemView.findViewById(R.id.tv_item_followers_left);
            pauseButton = itemView.findViewById(R.id.img_btn_order_pause);
            removeButton = itemView.findViewById(R.id.img_btn_order_remove);
            pauseButton.setOnClickListener(this::onPauseClick);
            removeButton.setOnClickListener(this::onRemoveClick);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            if (followOrderListener != null) {
                // The Order is looked up by the row's current adapter position at tap time.
                followOrderListener.onFollowOrderClicked(followOrders.get(getAdapterPosition()));
            }
        }

        private void onRemoveClick(View view) {
            if (removeListener != null) {
                // Sends the current adapter position, so after earlier rows are removed it still
                // points at this row's order in the list.
                removeListener.onRemoveClicked(getAdapterPosition());
            }
        }

        private void onPauseClick(View view) {
            if (pauseListener != null) {
                // Only the position is sent; the listener reads isActive from its own list to
                // decide whether to pause or resume.
                pauseListener.onPauseClicked(getAdapterPosition());
            }
        }

    }

}
