/*
 * Feeds a ViewPager one page per Post, each page an inflated image showing the post's preview.
 * instantiateItem builds a page, adds it to the container and returns the view itself as the page
 * key. destroyItem removes that same view.
 */
package com.quavavel.followersandlikes.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.classes.ImageLoader;
import com.quavavel.followersandlikes.models.Post;

import java.util.List;

public class PostPagerAdapter extends androidx.viewpager.widget.PagerAdapter{
    private List<Post> posts;
    private Activity activity;

    public PostPagerAdapter(Activity activity, List<Post> posts) {
        this.activity = activity;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return o == view;
    }

    // POSITION_NONE marks every page as changed so the pager rebuilds it
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View el = LayoutInflater.from(activity).inflate(R.layout.item_post_pager, container, false);
        Post post = posts.get(position);
        ImageView img = el.findViewById(R.id.img_item_post_pager);
        ImageLoader.loadImage(activity, post.getPreviewUrl(), img);
        // attachToRoot was false, so this addView is the single attach the pager expects
        // instantiateItem to perform.
        container.addView(el);
        return el;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the page view, so it can be cast and removed directly.
        container.removeView((View) object);
    }
}
