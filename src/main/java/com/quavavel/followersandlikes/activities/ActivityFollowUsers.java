/*
 * Shows follow orders one page at a time and lets the user follow or skip each target, adding
 * followCost to the shared InstagramHelper.credits after a successful follow request. onCreate
 * starts the chain by fetching the accounts the user already follows; that callback then loads the
 * available orders into followQueue, which UserPagerAdapter displays. A follow click checks the
 * current order's target against followedUsers and sends it either to FollowAdder or to
 * FollowRequester. Each completion callback hides the loading popup, removes the order at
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
import com.quavavel.followersandlikes.adapters.UserPagerAdapter;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.classes.PostPager;
import com.quavavel.followersandlikes.classes.api.FollowingFetcher;
import com.quavavel.followersandlikes.classes.follows.AvailableOrdersLoader;
import com.quavavel.followersandlikes.classes.follows.FollowAdder;
import com.quavavel.followersandlikes.classes.follows.FollowRequester;
import com.quavavel.followersandlikes.dialogs.LoadingPopup;
import com.quavavel.followersandlikes.models.Order;

import dev.daltalor.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.ArrayList;
import java.util.List;

public class ActivityFollowUsers extends AppCompatActivity {

    private ActivityFollowUsers activity;
    private UserPagerAdapter adapter;
    private PostPager pager;
    private TextView creditsText;
    private FloatingActionButton followButton;
    /**
     * Index of the selected page, kept in step by onPageSelected; every follow callback reads and
     * removes the order at this index, so it must stay within followQueue.
     */
    private int currentPosition;

    /**
     * Same list instance the adapter pages over, so changes here reach the pager once
     * notifyDataSetChanged is called.
     */
    private List<Order> followQueue = new ArrayList<>();
    private List<InstagramUserSummary> followedUsers = new ArrayList<>();

    /**
     * Set once the following callback has run, even when it returned nothing, so a follow can
     * still go out while followedUsers is empty.
     */
    private boolean followingLoaded = false;

    private void onFollowClicked(View v) {
        followCurrentUser();
    }

    private void followCurrentUser(){
        if (followQueue.isEmpty()) return; // avoids an out-of-bounds access on an empty queue

        final LoadingPopup popup = new LoadingPopup(activity);
        popup.setLoading(true, followButton);

        if (!followedUsers.isEmpty()){
            boolean userFound = false;
            for (InstagramUserSummary user : followedUsers){
                // Primary keys are compared by value; the loop keeps scanning after a match, but
                // the outcome is the same.
                if (user.getPk() == followQueue.get(currentPosition).getTargetPk()) userFound = true;
            }

            if (userFound){
                Toast.makeText(activity, getString(R.string.already_followed), Toast.LENGTH_LONG).show();
                // A target that is already followed goes to FollowAdder instead of a new follow
                // request, and its callback removes the order without adding credits.
                new FollowAdder(followQueue.get(currentPosition).getTargetPk(), (success) -> {
                    onAlreadyFollowedResult(popup, success);
                });
            }else{
                new FollowRequester(followQueue.get(currentPosition).getTargetPk(), (success) -> {
                    onFollowRequestDone(popup, success);
                });
            }


        }else if (followingLoaded){
            new FollowRequester(followQueue.get(currentPosition).getTargetPk(), (success) -> {
                onFollowResult(popup, success);
            });
        }
    }

    private void onAlreadyFollowedResult(LoadingPopup popup, boolean success){
        popup.setLoading(false, followButton);
        // Removing at the current page lets the next order take that page after the adapter is
        // notified.
        this.followQueue.remove(currentPosition);
        adapter.notifyDataSetChanged();
    }

    private void onFollowRequestDone(LoadingPopup popup, boolean success){
        InstagramHelper.logMessage("Follow Operation "+ (success ? "went OK" : "had an error"));

        popup.setLoading(false, followButton);
        // What a successful follow earns is added to credits. For example, credits 10 plus
        // followCost 5 shows 15.
        if (success) updateCredits(InstagramHelper.followCost);
        this.followQueue.remove(currentPosition);
        adapter.notifyDataSetChanged();
    }

    private void onFollowResult(LoadingPopup popup, boolean success){
        InstagramHelper.logMessage("Follow Operation "+ (success ? "went OK" : "had an error"));

        popup.setLoading(false, followButton);
        if (success) updateCredits(InstagramHelper.followCost);
        // Same steps as onFollowRequestDone, reached when followedUsers was empty.
        this.followQueue.remove(currentPosition);
        adapter.notifyDataSetChanged();
    }

    private void onSkipClicked(View v){
        showNextItem();
    }

    private void fetchFollowing(){
        InstagramHelper.logMessage("retrieving user following...");
        // The order queue is only loaded from this callback, so orders appear after the following
        // list has been fetched.
        new FollowingFetcher(this::onFollowingLoaded);
    }
    private void onFollowingLoaded(List<InstagramUserSummary> users){

        loadFollowQueue();
        InstagramHelper.logMessage("DONE");
        followingLoaded = true;
        // A null or empty result leaves the earlier followedUsers in place, while followingLoaded
        // is set either way.
        if (users != null && !users.isEmpty()){
            followedUsers.clear();
            followedUsers.addAll(users);
        }
    }

    private void loadFollowQueue(){
        new AvailableOrdersLoader(this::onQueueLoaded);
    }
    private void onQueueLoaded(List<Order> orders) {
        // A null or empty result keeps the current queue and skips the adapter notification.
        if (orders != null && !orders.isEmpty()){
            followQueue.clear();
            followQueue.addAll(orders);
            adapter.notifyDataSetChanged();
        }
    }

    private void showNextItem(){
        if (followQueue.isEmpty()) return;

        int currentPos = pager.getCurrentItem();
        int newPosition = ( currentPos + 1);
        // Wraps to the start: with 3 orders on page 2, (2 + 1) % 3 gives 0.
        newPosition = newPosition % followQueue.size();
        pager.setCurrentItem(newPosition, true);
    }

    private void updateCredits(int newCredits){
        // Each call adds to credits, so repeated follows show every earning.
        int total = InstagramHelper.credits += newCredits;
        // The compound assignment writes the shared static total and yields the new value, so
        // field and text always match.
        creditsText.setText(String.valueOf(total));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_user_container);

        adapter = new UserPagerAdapter(this, followQueue);
        pager = findViewById(R.id.post_pager);
        pager.setSwipeLocked(true);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // notify us about the change in position in the pager
                currentPosition = position;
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

        LinearLayout nothingText = findViewById(R.id.layout_nothing);


        // Runs on each notifyDataSetChanged, showing the empty layout once the last order is
        // removed.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                nothingText.setVisibility( followQueue.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        creditsText = findViewById(R.id.tv_credits);
        creditsText.setText(String.valueOf(InstagramHelper.credits));

        followButton = findViewById(R.id.fab_follow);
        FloatingActionButton skipButton = findViewById(R.id.fab_skip);

        followButton.setOnClickListener(this::onFollowClicked);
        skipButton.setOnClickListener(this::onSkipClicked);

        // Starts the fetch, then the queue load in its callback; until then the queue is empty and
        // a follow click returns at once.
        fetchFollowing();
    }
}
