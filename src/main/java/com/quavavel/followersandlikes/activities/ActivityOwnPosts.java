/*
 * Shows the signed-in account's posts and lets the user pause, delete or assign likes to each one,
 * or pick a post from their own feed or another account's feed. Every change that succeeds ends in
 * refreshPosts, which shows the loading bar and runs UserDataLoader, whose callback starts
 * OwnPostsLoader; showPosts then refills the posts list that the adapter was built on. The
 * floating button opens a source dialog in which typing three or more characters filters the
 * public accounts from the following list, fetched once in onResume, or offers a search by name
 * when nothing matches. The pauseInProgress and searchingPublicly flags carry state from a click
 * to its asynchronous result.
 */
package com.quavavel.followersandlikes.activities;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.adapters.UserPostAdapter;
import com.quavavel.followersandlikes.adapters.UserSearchAdapter;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.classes.api.FollowingFetcher;
import com.quavavel.followersandlikes.classes.api.UserDataLoader;
import com.quavavel.followersandlikes.classes.api.UserSearcher;
import com.quavavel.followersandlikes.classes.posts.OwnPostsLoader;
import com.quavavel.followersandlikes.classes.posts.PostDeleter;
import com.quavavel.followersandlikes.classes.posts.PostStatusUpdater;
import com.quavavel.followersandlikes.dialogs.AssignLikesDialog;
import com.quavavel.followersandlikes.dialogs.FeedDialog;
import com.quavavel.followersandlikes.models.Post;

import dev.daltalor.com.instagram4android.requests.payload.InstagramFeedItem;
import dev.daltalor.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.ArrayList;
import java.util.List;

public class ActivityOwnPosts extends AppCompatActivity {
    private UserPostAdapter postsAdapter;
    private LinearLayout emptyLayout;
    private LinearLayout loadingBar;
    /**
     * Public accounts the user follows; null until onFollowingLoaded receives a non-empty list,
     * and used only to filter search suggestions.
     */
    private List<InstagramUserSummary> followingList;
    /**
     * Backing list shared with postsAdapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing the same object.
     */
    List<Post> posts = new ArrayList<>();

    /**
     * Set before the first FollowingFetcher starts, so onResume asks for the following list at
     * most once per activity instance, even when the result comes back empty.
     */
    private boolean followingRequested=false;
    /**
     * True while the popup shows only the synthetic search-by-name row; onUserSummarySelected
     * reads and clears it to choose between a name lookup and opening the clicked account's feed.
     */
    boolean searchingPublicly=false;
    /**
     * Self reference used as the Context inside lambdas and anonymous classes; assigned in
     * onCreate.
     */
    ActivityOwnPosts activity;

    /**
     * One listener object, reused by every UserSearchAdapter the text watcher creates.
     */
    UserSearchAdapter.OnUserClickListener userSummaryClickListener=(summary) -> onUserSummarySelected(summary);

    /**
     * Set by pausePost and cleared by onPauseResult, so only one pause request is pending at a
     * time.
     */
    boolean pauseInProgress=false;

    /**
     * The deleter gets the post id before the row is removed, so position still refers to the clicked
     * post. The row leaves the local list at once; onDeleteResult reloads from the server on
     * success.
     */
    private void removePostConfirmed(int position, DialogInterface dialogInterface, int i) {
        new PostDeleter(posts.get(position).getPostId(),this::onDeleteResult);
            // If the deletion fails, onDeleteResult only shows a toast and does not reload, so the
            // row stays gone until the next refresh.
            posts.remove(position);
            postsAdapter.notifyDataSetChanged();

    }

    /**
     * isPaused is only logged; the requested state comes from the post itself in pausePost.
     */
    private void onPauseToggled(int position, boolean isPaused) {
        String msg;
        // A tap while an earlier pause request is still pending is only logged, and no request is
        // sent.
        if(!pauseInProgress) {
            pausePost(position);
            msg="pause listener click detected. Item is paused? ->" + isPaused;
        }else{
            msg="!!---reclick is blocked---!!";
        }
        InstagramHelper.logMessage(msg);
    }

    /**
     * FeedDialog lists the given account's feed and hands the chosen item, or null, to
     * onFeedItemSelected.
     */
    private void openUserFeed(long user_id) {
                    new FeedDialog(activity,
                            user_id,
                            this::onFeedItemSelected);
    }

    /**
     * Closing the post-source dialog reloads the posts whether or not anything was picked.
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {//when simple dialog to open feed is dismissed
        refreshPosts();
    }

    private void onOpenMyFeedClicked(View view) {
        // The own feed opens only for a public profile (UserDataLoader keeps the private flag in
        // isPrivate); otherwise the private-profile alert is shown.
        if(!InstagramHelper.isPrivate) {
            openUserFeed(InstagramHelper.instagramClient.getUserId());
        }else{ new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.profile_is_private))
                .setMessage(activity.getString(R.string.profile_must_be_public))
                .setNeutralButton(activity.getString(android.R.string.ok),null).show();
        }
    }

    /**
     * Assigns likes to a post already in the list; a successful result reloads the list through
     * onReloadResult.
     */
    private void onPostClicked(Post post){
        new AssignLikesDialog(post)
                .showAssignLikesDialog(activity,this::onReloadResult);
    }

    private void onFeedItemSelected(InstagramFeedItem instagramFeedItem) {
        InstagramHelper.logMessage("response from Dialog feed -> "+(instagramFeedItem!=null));
        // A null item means the feed dialog closed without a choice, so no likes dialog opens.
        if(instagramFeedItem != null) {
            new AssignLikesDialog(instagramFeedItem)
                    .showAssignLikesDialog(activity,this::onLikesAssigned);
        }
    }

    private void onUserSummarySelected(InstagramUserSummary summary) {
        // The synthetic row has no pk, so its label prefix is stripped and the rest is looked up
        // by UserSearcher; a real following row opens its feed directly by pk.
        if(searchingPublicly ) {
            // Cleared first, so the next pick takes the direct path unless the text watcher sets
            // the flag again.
            searchingPublicly = false;
            ProgressDialog progressDialog=new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until the search callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.attempting_to_find_user));
            progressDialog.show();
            // If the label resource is L and the user typed abc, the row text "L abc" becomes
            // "abc".
            String user=summary.getUsername().replace(getString(R.string.search_publicly)+" ","");
            new UserSearcher(user, new UserSearcher.UserSearchCallback() {
                @Override
                public void onUserSearch(long user_id) {
                    progressDialog.dismiss();
                    // A zero id is how UserSearcher reports that no account was found.
                    if( user_id != 0) {
                        openUserFeed(user_id);
                    }else{
                        Toast.makeText(activity,getString(R.string.username_not_found),Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            openUserFeed(summary.getPk());
        }
    }

    private void showPosts(List<Post> loadedPosts) {
        loadingBar.setVisibility(View.GONE);

        // A null or empty result keeps the previous rows instead of clearing them, and the empty
        // view shows only when the list is still empty.
        if(loadedPosts!=null && !loadedPosts.isEmpty()) {
            this.posts.clear();
            this.posts.addAll( loadedPosts);
            postsAdapter.notifyDataSetChanged();
        }

        emptyLayout.setVisibility(posts.isEmpty()?View.VISIBLE:View.GONE);
    }

    /** loads the own posts once the user data request has finished */
    private void loadPosts(boolean success) {
        // The success flag is not checked, so posts load after either outcome of the user data
        // request.
        new OwnPostsLoader(this::showPosts);
    }

    //==UI setup
    private static boolean onSearchEditorAction(EditText editText, TextView textView, int actionId, KeyEvent keyEvent) {
        // The Enter key or the IME Done action triggers the field's click handler; returning false
        // lets the default editor action run as well.
        if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            editText.performClick();
        }

        return false;
    }


    private void onFabClicked(View view) {
        showUserSearchDialog();
    }// fab



    private void onFollowingLoaded(List<InstagramUserSummary> list) {
        // A null or empty list leaves followingList as it was, so the text watcher keeps logging
        // that the list is empty.
        if (list != null && !list.isEmpty()) {
            List<InstagramUserSummary> publicAccounts=new ArrayList<>();
            for (InstagramUserSummary summary :
                    list) {
                if(summary.is_private) continue;//excludes private accounts
                publicAccounts.add(summary);
            }
            // Only public accounts are kept, so every suggestion from this list opens a feed by
            // pk.
            followingList=new ArrayList<>(publicAccounts);
            InstagramHelper.logMessage("following list acquired");
        }
    }

    private void onLikesAssigned(boolean assigned) {
        InstagramHelper.logMessage("response from likes assign dialog -> "+assigned);
        // Reached after the likes dialog that was opened from a feed item; the list reloads only
        // when likes were assigned.
        if(assigned) {
            refreshPosts();
        }
    }

    private void confirmRemovePost(int position) {
        // The position is captured when the dialog opens and is used unchanged when OK is tapped.
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.remove_post_title))
                .setMessage(getString(R.string.remove_post_msg))
                .setPositiveButton(getString(android.R.string.ok),(DialogInterface dialogInterface, int i) -> {
                    removePostConfirmed(position,  dialogInterface,  i);
                })
                .setNegativeButton(getString(android.R.string.cancel),null)
                .create().show();
    }

    private void onPauseResult(boolean success) {
        // The lock is cleared before anything else, so a later tap can retry after either outcome.
        pauseInProgress=false;
        InstagramHelper.logMessage((success?"success":"error") + " pausing post");
        if(success) {
            refreshPosts();
        }else{
            Toast.makeText(activity,getString(R.string.error_pausing),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * toggles the paused state of a post
     *
     * @param position position of the post in the list
     */
    private void pausePost(int position) {
         // Set before the request, so onPauseToggled ignores further taps until onPauseResult
         // runs.
         pauseInProgress=true;

        // The request carries the negation of the post's current isActive value, so every tap asks
        // for the opposite of the state shown.
        Post post = posts.get(position);
        new PostStatusUpdater(post.getPostId(), !post.isActive(), this::onPauseResult);//sets the post pause state to the opposite and waits for the result
    }

    private void onDeleteResult(boolean success) {
        InstagramHelper.logMessage((success?"success":"error") + " removing post");
        if(success) {
            refreshPosts();
        }else{
            Toast.makeText(activity,getString(R.string.error_deleting),Toast.LENGTH_LONG).show();
        }
    }

    private void  onRemoveClicked(int position) {
        // This only opens the confirmation; nothing is deleted until OK is tapped.
        confirmRemovePost(position);
        InstagramHelper.logMessage("remove listener clicked");
    }

    private void onReloadResult(boolean success) {
        if(success) {
            refreshPosts();
        }
    }

    private void showUserSearchDialog() {
        // Builds the post-source dialog: a button for the user's own feed and a search field whose
        // suggestions appear in a popup below it.
        final Dialog dialog=new Dialog(activity);
        dialog.setContentView(R.layout.dialog_post_source);

        Window window = dialog.getWindow();
        assert window != null;
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dialog is full width; its height keeps the layout's value.
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dialog.show();

        dialog.setOnDismissListener(this::onDialogDismissed);

        dialog.findViewById(R.id.btn_open_my_feed).setOnClickListener(this::onOpenMyFeedClicked);

        EditText edit_search_user_feed=dialog.findViewById(R.id.edit_search_user_feed);
        edit_search_user_feed.setOnEditorActionListener((textView, actionId, event)-> onSearchEditorAction(edit_search_user_feed, textView, actionId,event));

        /*search results popup*/
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_user_search_list, findViewById(R.id.root_constraint_search), false);
        //Popup
        PopupWindow popupWindow = new PopupWindow();
        // Touches outside the popup close it, and INPUT_METHOD_NEEDED lets it sit alongside the
        // soft keyboard while the user types in the field.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(v);
        RecyclerView search_rv=v.findViewById(R.id.rv_user_search);
        search_rv.setLayoutManager(new LinearLayoutManager(activity));
        // A single list reused by every filter pass; each pass clears it and builds a new adapter
        // over it.
        List<InstagramUserSummary> userSummaryList=new ArrayList<>();

        edit_search_user_feed.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {}
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Fewer than three characters hides the popup; three or more filter the following
                // list.
                if(text.length()>=3) {
                    // Without a following list no suggestions appear, not even the search-by-name
                    // row.
                    if(followingList==null || followingList.isEmpty()){
                        InstagramHelper.logMessage("Following list is still empty");
                        return;
                    }
                    userSummaryList.clear();

                    for (InstagramUserSummary summary:followingList) {
                        // contains is case-sensitive and matches anywhere in the name, so "ann"
                        // matches "joanna" but not "Anna".
                        if(summary.getUsername().contains(text))
                            userSummaryList.add(summary);
                    }

                    // With no match, one synthetic row made of the search label plus the typed
                    // text is offered, and the flag sends the next pick to a name lookup.
                    if(userSummaryList.isEmpty()){
                        InstagramUserSummary summary=new InstagramUserSummary();
                        summary.setUsername(activity.getString(R.string.search_publicly)+" "+text.toString());
                        userSummaryList.add(summary);
                        searchingPublicly=true;
                    }

                    UserSearchAdapter userSearchAdapter=new UserSearchAdapter(activity, userSummaryList);

                    search_rv.setAdapter(userSearchAdapter);
                    userSearchAdapter.setListener(userSummaryClickListener);

                    // The first pass shows the popup under the field; later passes reposition the
                    // popup that is already showing.
                    if(!popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(edit_search_user_feed,0, 0);
                        InstagramHelper.logMessage("is not showing... SHOW!");
                    } else {
                        InstagramHelper.logMessage("is showing.. update!");
                        popupWindow.update(edit_search_user_feed, 0, 0);
                    }

                }else{
                    if(popupWindow.isShowing())
                        popupWindow.dismiss();
                }
            }
        });
    }

    //==COMMS/DATA with WEB

    private void refreshPosts() {
        // showPosts hides the bar again; user data loads first, and its callback starts the post
        // load.
        loadingBar.setVisibility(View.VISIBLE);

        new UserDataLoader(this::loadPosts);
    }

    //==UI lifecycle
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published_posts);
        activity = this;

        Toolbar toolbar= findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The adapter is built over posts before any load, so later in-place changes reach it.
        postsAdapter=new UserPostAdapter(this,posts);

        RecyclerView postsList=findViewById(R.id.rv_posts);
        postsList.setLayoutManager(new LinearLayoutManager(this));
        postsList.setAdapter(postsAdapter);

        emptyLayout=findViewById(R.id.layout_empty);
        loadingBar=findViewById(R.id.loading_bar);

        // FAB handler
        findViewById(R.id.fab).setOnClickListener(this::onFabClicked);

        //post click
        postsAdapter.setPostClickListener(post -> onPostClicked(post));

        // This observer only calls the default onChanged and changes nothing.
        postsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

        //post pause
        postsAdapter.setPauseListener((pos, isPaused)-> onPauseToggled(pos,isPaused));


        //post remove
        postsAdapter.setRemoveListener(position -> onRemoveClicked(position));


            // Initial load; the following list is requested separately in onResume.
            refreshPosts();

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == android.R.id.home ) { // Top navigation Home button
            finish();
        }
        // Every menu item is reported as handled; only Home acts, and it closes the activity.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // followingRequested stops a second fetch while the first is pending or after it returned
        // empty.
        if(!followingRequested && (followingList ==null || followingList.isEmpty())) {
            followingRequested=true;
            new FollowingFetcher(this::onFollowingLoaded);

        }
    }

}
