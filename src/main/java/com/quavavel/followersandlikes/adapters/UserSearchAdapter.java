/*
 * Shows user search results in a RecyclerView, each row with the username and the profile picture
 * loaded by ImageLoader. Tapping a row passes that user summary to the listener.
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

import dev.daltalor.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserSearchViewHolder> {
    private Activity activity;
    private List<InstagramUserSummary> users;
    /**
     * Not checked for null on tap, so setListener must be called before rows can be tapped.
     */
    private OnUserClickListener listener;

    public UserSearchAdapter(Activity activity, List<InstagramUserSummary> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public UserSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(UserSearchViewHolder holder, int i) {
        InstagramUserSummary user = users.get(i);
        holder.username.setText(user.getUsername());
        // Uses plain loadImage here, whereas the order rows use loadRoundedImage.
        ImageLoader.loadImage(activity, user.getProfile_pic_url(), holder.profilePic);
    }

    public UserSearchViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Passes the parent for layout params without attaching; RecyclerView attaches the row.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_user_search, viewGroup, false);
        return new UserSearchViewHolder(v);
    }

    public interface OnUserClickListener {
        void onClick(InstagramUserSummary user);
    }

    public class UserSearchViewHolder extends RecyclerView.ViewHolder {
        ImageView profilePic;
        TextView username;

        public UserSearchViewHolder(@NonNull View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.user_search_profile_pic);
            username = itemView.findViewById(R.id.user_search_username);
            itemView.setOnClickListener(this::onItemClick);

        }

        private void onItemClick(View view) {
            // The user is looked up by the row's current adapter position at tap time, so the tap
            // follows rows that moved after binding.
            listener.onClick(users.get(getAdapterPosition()));
        }
    }
}
