/*
 * Shows posts to like one page at a time and lets the user like or skip each, adding likeCost to
 * InstagramHelper.credits when a like succeeds. Every onResume reloads the posts and the user
 * data; loaded posts replace the list shared with PostPagerAdapter, and the user-data callback
 * redraws the credits text. A like click first asks PostLiker whether the post is already liked,
 * then marks it with LikeMarker or likes it with likeAndReport. Either result removes the post at
 * currentPosition and notifies the adapter, whose observer toggles the empty layout.
 */
package com.quavavel.followersandlikes.activities;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.adapters.PostPagerAdapter;
import com.quavavel.followersandlikes.dialogs.LoadingPopup;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.classes.PostPager;
import com.quavavel.followersandlikes.classes.api.UserDataLoader;
import com.quavavel.followersandlikes.classes.posts.LikeMarker;
import com.quavavel.followersandlikes.classes.posts.PostLiker;
import com.quavavel.followersandlikes.classes.posts.PostsToLikeLoader;
import com.quavavel.followersandlikes.models.Post;

import java.util.ArrayList;
import java.util.List;

public class ActivityLikePosts extends AppCompatActivity {

    private PostPagerAdapter adapter;
    private PostPager pager;
    private TextView creditsText;
    private ActivityLikePosts activity;

    private List<Post> posts = new ArrayList<>();
    /**
     * Set by onPageSelected; picks the post a like click acts on and the one its callbacks remove.
     */
    private int currentPosition = 0;

    private void onLikeClicked(View v){

        if (posts.isEmpty()) return;

        final LoadingPopup popup = new LoadingPopup(activity);

        // The id is taken at click time, so the like or mark calls act on this post.
        final String postId = posts.get(currentPosition).getPostId();
        // The cast holds because this listener is only set on the like button.
        popup.setLoading(true, (FloatingActionButton) v);

        final PostLiker likingSystem = new PostLiker(postId);
        likingSystem.checkLikeStatus(new PostLiker.LikeCallback() {
            @Override
            public void onLikeFinished(boolean success) {
                // A successful status check only logs here and leaves the popup showing.
                if (success){
                    InstagramHelper.logMessage("ok, good (?)");
                }else{
                    // On a failed check the popup is hidden and the pager moves on without
                    // removing the post.
                    InstagramHelper.logMessage("some connection error");
                    Toast.makeText(activity, getString(R.string.connection_error_post), Toast.LENGTH_LONG).show();
                    popup.setLoading(false, (FloatingActionButton) v);
                    showNextPost();
                }
            }

            @Override
            public void onLikeResult(boolean alreadyLiked) {
                if (alreadyLiked){
                    InstagramHelper.logMessage("viewer already liked this media");
                    Toast.makeText(activity, getString(R.string.already_liked), Toast.LENGTH_LONG).show();
                    // An already-liked post is marked through LikeMarker, and its callback removes
                    // it without adding credits.
                    new LikeMarker(postId, (success) -> {
                        onMarkResult(popup, v, success);
                    });

                }else{
                    InstagramHelper.logMessage("viewer didn't like this media yet.. good to go");
                    likingSystem.likeAndReport( (success) -> {
                        onReportResult(popup, v, success);
                    });
                }
            }
        });
    }
    private void onMarkResult(LoadingPopup popup, View v, boolean success){
        InstagramHelper.logMessage("RequestMarkLiked result was -----> " + success);
        // The post is removed whether or not marking succeeded.
        posts.remove(currentPosition);

        popup.setLoading(false, (FloatingActionButton) v);

        adapter.notifyDataSetChanged();
    }
    private void onReportResult(LoadingPopup popup, View v, boolean success){

        // The post is removed on both outcomes; only the credit update or the toast depends on
        // success.
        posts.remove(currentPosition);
        popup.setLoading(false, (FloatingActionButton) v);

        adapter.notifyDataSetChanged();

        // Credits are shown only on success, as credits plus likeCost. For example, 10 + 1
        // shows 11.
        if (success){
           updateCredits(InstagramHelper.likeCost);

        } else{
            Toast.makeText(activity, getString(R.string.toast_post_reported), Toast.LENGTH_LONG).show();
        }
    }

    private void onSkipClicked(View v){
        showNextPost();
    }

    private void updateCredits(int newCredits){
        // The compound assignment updates the shared static total and yields it for the text, so
        // both stay equal.
        int total = InstagramHelper.credits += newCredits;
        creditsText.setText(String.valueOf(total));
    }

    private void showNextPost(){
        if (posts.isEmpty()) return; // to prevent crashes

        int currentPos = pager.getCurrentItem();

        int newPosition = currentPos+1;
        // Wraps around: with a single post on page 0, (0 + 1) % 1 gives 0 and the page stays.
        newPosition = newPosition % posts.size();
        pager.setCurrentItem(newPosition, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_container);
        activity = this;

        adapter = new PostPagerAdapter(this, posts);
        pager = findViewById(R.id.post_pager);

        LinearLayout nothingText = findViewById(R.id.layout_nothing);
        // The list is still empty here, so the empty layout shows until a load notifies the
        // adapter.
        nothingText.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);

        pager.setSwipeLocked(true);
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Runs on each notifyDataSetChanged, so removing the last post brings the empty
                // layout back.
                nothingText.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);

                InstagramHelper.logMessage("List size is now "+posts.size());
            }
        });

        creditsText = findViewById(R.id.tv_credits);
        creditsText.setText(String.valueOf(InstagramHelper.credits));

        FloatingActionButton likeButton = findViewById(R.id.fab_like);
        FloatingActionButton skipButton = findViewById(R.id.fab_skip);

        likeButton.setOnClickListener(this::onLikeClicked);
        skipButton.setOnClickListener(this::onSkipClicked);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // notify us about the change in position in the pager
                currentPosition = position;
                InstagramHelper.logMessage("pager position = "+position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // no-op
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // no-op
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including right after onCreate, so returning to the screen fetches
        // posts again and replaces the list if the result is non-empty.
        new PostsToLikeLoader(this::onPostsLoaded);
        new UserDataLoader(this::onUserDataLoaded);
    }

    private void onPostsLoaded(List<Post> data) {
        // A null or empty result keeps the current posts and skips the adapter notification.
        if (data != null && !data.isEmpty()){
            posts.clear();
            posts.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The flag is ignored. Adding 0 shows credits as it currently stands.
     */
    private void onUserDataLoaded(boolean loaded){
        updateCredits(0);
    }
}
