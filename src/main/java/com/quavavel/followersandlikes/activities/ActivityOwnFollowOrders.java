/*
 * Shows and manages the signed-in user's follow orders. onCreate wires the views, then loadOrders
 * asks FollowOrdersLoader for the list, and onOrdersLoaded moves the user's own order into
 * currentOrder and the header counter while the other orders fill a three-column grid. New orders
 * come from the add-self button, the grid's adapter, suggestions drawn from the user's followings,
 * or a public UserSearcher lookup, and every one of these ends in addOrder, which opens
 * AssignFollowersDialog; a success there refreshes user data through UserDataLoader and reloads
 * the list. Pausing goes through FollowOrderToggler, guarded by requestPending, and removing goes
 * through a confirm dialog and FollowOrderDeleter.
 */
package com.quavavel.followersandlikes.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.adapters.FollowOrderAdapter;
import com.quavavel.followersandlikes.adapters.UserSearchAdapter;
import com.quavavel.followersandlikes.dialogs.AssignFollowersDialog;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.classes.ImageLoader;
import com.quavavel.followersandlikes.classes.api.FollowingFetcher;
import com.quavavel.followersandlikes.classes.api.UserDataLoader;
import com.quavavel.followersandlikes.classes.api.UserSearcher;
import com.quavavel.followersandlikes.classes.follows.FollowOrderDeleter;
import com.quavavel.followersandlikes.classes.follows.FollowOrderToggler;
import com.quavavel.followersandlikes.classes.follows.FollowOrdersLoader;
import com.quavavel.followersandlikes.models.Order;

import dev.daltalor.com.instagram4android.requests.payload.InstagramUser;
import dev.daltalor.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityOwnFollowOrders extends AppCompatActivity {

    /**
     * Self reference used as the Context inside lambdas and the anonymous TextWatcher.
     */
    private ActivityOwnFollowOrders activity;
    private FollowOrderAdapter orderAdapter;
    /**
     * Same list instance the adapter holds; it is only changed in place (clear, addAll, remove)
     * and never reassigned, so notifyDataSetChanged sees the new contents.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Set by toggleOrderPause and cleared by onPauseResult; only the pause paths check it, so
     * removals are not blocked while a toggle is in flight.
     */
    private boolean requestPending = false;
    private ImageView pauseButton;
    private LinearLayout actionButtonsLayout;
    private TextView followersCountView;
    /**
     * Starts as an empty Order so the header, pause and remove buttons have a non-null target
     * before the first load completes.
     */
    private Order currentOrder = new Order();
    /**
     * Public accounts among the user's followings; null until FollowingFetcher delivers a
     * non-empty result.
     */
    private List<InstagramUserSummary> followingList;
    /**
     * Written by the text watcher when no following matches, read by the suggestion click handler
     * to choose between a public search and a direct order.
     */
    private boolean searchPublicly = false;
    /**
     * Never reset, so the followings are requested at most once per activity instance, even if
     * that request returns nothing.
     */
    private boolean followingRequested = false;
    private LinearLayout loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_post_to_follow);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ImageView profilePic = findViewById(R.id.img_profile_pic);
        ImageView searchButton = findViewById(R.id.img_action_search);
        TextView currentUserLabel = findViewById(R.id.tv_username);
        followersCountView = findViewById(R.id.tv_followers_left);
        Button addSelfButton = findViewById(R.id.btn_get_followers);
        EditText searchView = findViewById(R.id.edit_search_username);
        RecyclerView recyclerView = findViewById(R.id.rv_follow_orders);
        // Orders other than the user's own are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        pauseButton = findViewById(R.id.img_btn_order_pause);
        ImageView removeButton = findViewById(R.id.img_btn_order_remove);
        actionButtonsLayout = findViewById(R.id.img_btns_layout);
        loadingBar = findViewById(R.id.loading_bar);
        // The adapter receives the orders list itself, not a copy.
        orderAdapter = new FollowOrderAdapter(activity, orders);
        recyclerView.setAdapter(orderAdapter);
        // Tapping an order in the grid opens the assign dialog for that order, the same path as a
        // new one.
        orderAdapter.setFollowOrderListener(this::addOrder);


        // Header picture and name come from the static state in InstagramHelper, which must
        // already hold the signed-in user.
        ImageLoader.loadRoundedImage(activity, InstagramHelper.profilePicUrl, profilePic);
        currentUserLabel.setText(InstagramHelper.username);

        searchButton.setOnClickListener(v -> onSearchClicked(searchView, v));
        addSelfButton.setOnClickListener(this::onAddSelfClicked);
        searchView.setOnEditorActionListener((v, actionId, event) -> onSearchAction(searchView, v, actionId, event));

        // The popup and its text watcher are set up once here and reused for every keystroke.
        showSearchPopup(searchView);

        orderAdapter.setPauseListener(this::onPauseRequested);
        orderAdapter.setRemoveListener(this::onRemoveRequested);

        pauseButton.setOnClickListener(this::onPauseClicked);
        removeButton.setOnClickListener(this::onRemoveClicked);


        // Loading starts only after every listener and view field is assigned, because the
        // callback touches them.
        loadOrders();
    }

    /**
     * Hides the loading bar before the null check so it clears even when the load failed. On a
     * null result the old list, currentOrder and the counter are left as they were.
     */
    private void onOrdersLoaded(List<Order> orderList) {
        loadingBar.setVisibility(View.GONE);
        if (orderList == null) {
            return;
        }
        // Stays false unless the user's own order still has follows to assign.
        boolean hasActiveOrder = false;
        Iterator<Order> iterator = orderList.iterator();
        while (iterator.hasNext()) {
            Order o = iterator.next();
            // the current user's own order is shown separately, not in the list
            if (o.getTargetPk() == InstagramHelper.instagramClient.getUserId()) {
                // Kept even with zero follows left, so updateFollowersView can still pick the
                // pause or play icon from its active flag.
                currentOrder = o;
                if (o.getFollowsToAssign() > 0) {
                    hasActiveOrder = true;
                    currentOrder = o;
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping. Example: [own with 5, A, B] leaves currentOrder as own, the counter at
                // "5" and the grid showing A and B.
                iterator.remove();
            }
        }
        updateFollowersView(hasActiveOrder);
        orders.clear();
        orders.addAll(orderList);
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Builds an order from a fetched profile; only picture, username and pk are copied.
     */
    private void addOrderFromUser(InstagramUser user) {
        Order order = new Order();
        order.setProfilePicUrl(user.getProfile_pic_url());
        order.setUsername(user.getUsername());
        order.setTargetPk(user.getPk());
        addOrder(order);
    }

    private void onSearchClicked(EditText searchView, View v) {
        // Only a fully empty field is ignored; a field of spaces is still searched.
        if (searchView.getText().toString().isEmpty()) {
            return;
        }
        searchUser(searchView.getText().toString());
    }

    private void onRemoveClicked(View v) {
        confirmRemove(currentOrder);
    }

    private void onUserFound(InstagramUser user) {
        // A private profile needs an acknowledgement before the order is made; the dialog has no
        // cancel button, but backing out of it skips the order.
        if (user.is_private()) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_profile_private_title))
                    .setMessage(user.getUsername() + " " + getString(R.string.dialog_profile_private_msg))
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> onPrivateConfirmed(user, dialog, which))
                    .create().show();
        } else {
            addOrderFromUser(user);
        }
    }

    private void loadOrders() {
        // Hidden again by onOrdersLoaded on every callback, including a null result.
        loadingBar.setVisibility(View.VISIBLE);
        // The loader is not kept; the list arrives only through onOrdersLoaded.
        new FollowOrdersLoader(this::onOrdersLoaded);
    }

    private void updateFollowersView(boolean hasActiveOrder) {
        actionButtonsLayout.setVisibility(hasActiveOrder ? View.VISIBLE : View.GONE);
        // An active order shows the pause icon and a paused one the play icon, i.e. the icon shows
        // what a tap will do.
        int pauseIcon = currentOrder.isActive() ? R.drawable.ic_pause : R.drawable.ic_play;
        pauseButton.setImageResource(pauseIcon);
        // With no active order the counter reads "0" whatever currentOrder still holds.
        String numberText = hasActiveOrder ? String.valueOf(currentOrder.getFollowsToAssign()) : "0";
        InstagramHelper.logMessage("set textview followers = " + numberText);
        followersCountView.setText(numberText);
    }

    private void onPauseClicked(View v) {
        if (requestPending) {
            InstagramHelper.logMessage("pause click blocked until server response");
        } else {
            toggleOrderPause(currentOrder);
        }
    }

    private void onPauseRequested(int position) {
        if (requestPending) {
            InstagramHelper.logMessage("pause click blocked until server response");
        } else {
            // The adapter position indexes the same orders list it displays.
            toggleOrderPause(orders.get(position));
        }
    }

    private void onRemoveRequested(int position) {
        confirmRemove(orders.get(position));
    }

    private void toggleOrderPause(Order order) {
        requestPending = true;
        // Requests the opposite of the current flag, e.g. an active order is sent false; the local
        // Order is left unchanged and the new state appears after the reload in onPauseResult.
        new FollowOrderToggler(order.getTargetPk(), !order.isActive(), this::onPauseResult);
    }

    private boolean onSearchAction(EditText searchView, TextView v, int actionId, KeyEvent event) {
        // Reacts to a hardware Enter key-down or the keyboard's Done action; returning false
        // leaves the event unconsumed so default handling still runs.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
            onSearchClicked(searchView, v);
        }
        return false;
    }

    private void onPauseResult(boolean success) {
        // Cleared before checking the result so a failed toggle does not block later pause taps.
        requestPending = false;
        InstagramHelper.logMessage((success ? "success" : "error") + " pausing follow order");
        if (success) {
            loadOrders();
        } else {
            Toast.makeText(activity, getString(R.string.error_pausing), Toast.LENGTH_LONG).show();
        }
    }

    private void onRemoveResult(boolean success) {
        InstagramHelper.logMessage((success ? "success" : "error") + " deleting follow order");
        if (success) {
            // After a delete, user data is refreshed first and the orders reloaded afterwards.
            new UserDataLoader(this::onRefreshResult);
        } else {
            Toast.makeText(activity, getString(R.string.error_deleting), Toast.LENGTH_LONG).show();
        }
    }

    private void onRefreshResult(boolean success) {
        InstagramHelper.logMessage((success ? "success" : "fail") + " updating info");
        // Reloads even when the refresh failed.
        loadOrders();
    }

    private void onAddSelfClicked(View v) {
        Order order = new Order();
        order.setUsername(InstagramHelper.username);
        order.setProfilePicUrl(InstagramHelper.profilePicUrl);
        // The own order targets the signed-in user's id, which is how onOrdersLoaded later
        // separates it from the grid.
        order.setTargetPk(InstagramHelper.instagramClient.getUserId());
        addOrder(order);
    }

    private void searchUser(String username) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(getString(R.string.searching_user));
        dialog.setIndeterminate(true);
        // Not cancelable, so only dismissDialog closes it.
        dialog.setCancelable(false);
        dialog.show();
        // The constructor callback's long is used only to close the progress dialog; the found
        // user arrives through setListener.
        new UserSearcher(username, result -> dismissDialog(dialog, result))
                .setListener(this::onUserFound);
    }

    private static void dismissDialog(ProgressDialog dialog, long result) {
        dialog.dismiss();
    }

    private void onPrivateConfirmed(InstagramUser user, DialogInterface d, int which) {
        addOrderFromUser(user);
    }

    private void addOrder(Order order) {
        // The dialog settles the order details and reports back through onOrderAdded.
        new AssignFollowersDialog(activity, order)
                .setListener(this::onOrderAdded);
    }

    private void onOrderAdded(boolean success) {
        // A failed or cancelled assignment triggers no reload.
        if (success) {
            new UserDataLoader(this::onProfileInfoUpdated);
        }
    }

    private void confirmRemove(Order order) {
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.remove_order_title))
                .setMessage(getString(R.string.remove_order_msg))
                .setPositiveButton(getString(android.R.string.ok), (d, w) -> removeOrder(order, d, w))
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create().show();
    }

    private void removeOrder(Order order, DialogInterface d, int which) {
        // The delete request is sent and the order dropped from the grid at once, before the
        // server answers; on failure the order is not put back until the next load. For
        // currentOrder, remove finds nothing because that order was already taken out of the list
        // in onOrdersLoaded.
        new FollowOrderDeleter(order.getTargetPk(), this::onRemoveResult);
        orders.remove(order);
        orderAdapter.notifyDataSetChanged();
    }

    private void onProfileInfoUpdated(boolean success) {
        InstagramHelper.logMessage((success ? "success" : "fail") + " updating info");
        loadOrders();
    }

    private void onFollowingLoaded(List<InstagramUserSummary> instagramUserSummaries) {
        // Leaves followingList null here, and since followingRequested stays true, onResume will
        // not ask again.
        if (instagramUserSummaries == null || instagramUserSummaries.isEmpty()) {
            return;
        }
        List<InstagramUserSummary> allowedFollowings = new ArrayList<>();
        for (InstagramUserSummary summary : instagramUserSummaries) {
            // Only public followings become suggestions.
            if (summary.is_private) {
                continue;
            }
            allowedFollowings.add(summary);
        }
        followingList = new ArrayList<>(allowedFollowings);
        InstagramHelper.logMessage("following list acquired");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity; true is returned for every item, so no menu item reaches the
        // default handling.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume, and again only if the first request was never made.
        if (!followingRequested && (followingList == null || followingList.isEmpty())) {
            followingRequested = true;
            new FollowingFetcher(this::onFollowingLoaded);
        }
    }

    private void showSearchPopup(EditText searchView) {

        // Inflated unattached; the parent is passed only so layout params resolve.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_user_search_list, findViewById(R.id.root_constraint_search), false);
        PopupWindow popupWindow = new PopupWindow();
        popupWindow.setOutsideTouchable(true);
        // Lets the popup sit alongside the soft keyboard while the user keeps typing.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        RecyclerView rvUserList = popupView.findViewById(R.id.rv_user_search);
        rvUserList.setLayoutManager(new LinearLayoutManager(activity));

        // Shared across keystrokes and cleared at the start of each filtering pass.
        List<InstagramUserSummary> suggestions = new ArrayList<>();

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Suggestions start at three characters, e.g. "ab" closes the popup and "abc"
                // filters it.
                if (s.length() >= 3) {
                    // Without loaded followings the popup is left in whatever state it had.
                    if (followingList == null || followingList.isEmpty()) {
                        InstagramHelper.logMessage("Following list is still empty");
                        return;
                    }

                    suggestions.clear();
                    searchPublicly = false;
                    for (InstagramUserSummary user : followingList) {
                        // Case-sensitive substring match, so "Ann" does not match "joanna".
                        if (user.getUsername().contains(s)) {
                            suggestions.add(user);
                        }
                    }

                    // no match among followings: offer a public search entry instead
                    if (suggestions.isEmpty()) {
                        InstagramUserSummary searchItem = new InstagramUserSummary();
                        // Placeholder entry whose label is the search_publicly string plus the
                        // typed text; it carries no pk.
                        searchItem.setUsername(activity.getString(R.string.search_publicly) + " " + s.toString());
                        suggestions.add(searchItem);
                        searchPublicly = true;
                    }

                    // A fresh adapter is built on every qualifying keystroke.
                    UserSearchAdapter searchAdapter = new UserSearchAdapter(activity, suggestions);
                    rvUserList.setAdapter(searchAdapter);
                    searchAdapter.setListener(suggestionUser -> {
                        popupWindow.dismiss();
                        // The flag reflects the latest keystroke, so the public search uses the
                        // field's current text, not the label of the tapped entry.
                        if (searchPublicly) {
                            searchPublicly = false;
                            searchUser(searchView.getText().toString());
                        } else {
                            Order order = new Order();
                            order.setTargetPk(suggestionUser.getPk());
                            order.setUsername(suggestionUser.getUsername());
                            order.setProfilePicUrl(suggestionUser.getProfile_pic_url());
                            addOrder(order);
                        }
                    });

                    // Shown below the field the first time, otherwise only repositioned.
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(searchView, 0, 0);
                        InstagramHelper.logMessage("is not showing... SHOW!");

                    } else {
                        InstagramHelper.logMessage("is showing.. update!");
                        popupWindow.update(searchView, 0, 0);
                    }
                } else {
                    // Fewer than three characters hide any open popup.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
