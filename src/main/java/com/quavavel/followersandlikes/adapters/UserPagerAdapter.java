/*
 * Feeds a ViewPager one page per Order, each page showing the order's rounded profile picture and
 * username. As in the post pager, instantiateItem inflates, fills and adds the view and returns it
 * as its key, and destroyItem removes it.
 */
package com.quavavel.followersandlikes.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.classes.ImageLoader;
import com.quavavel.followersandlikes.models.Order;

import java.util.List;

public class UserPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private List<Order> users;
    private Activity activity;

    public UserPagerAdapter(Activity activity, List<Order> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity comparison works because the page view is its own key.
        return view == o;
    }

    // POSITION_NONE marks every page as changed so the pager rebuilds it
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so that the addView below does the only attach; attaching the view
        // twice would throw.
        View el = LayoutInflater.from(activity).inflate(R.layout.item_user_pager, container, false);
        ImageView imageView = el.findViewById(R.id.img_item_user_profile_pic);
        TextView usernameView = el.findViewById(R.id.tv_item_username);
        Order user = users.get(position);
        ImageLoader.loadRoundedImage(activity, user.getProfilePicUrl(), imageView);
        usernameView.setText(user.getUsername());
        // The pager relies on instantiateItem to add the page itself.
        container.addView(el);
        return el;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
