/*
 * Shows the dialog first with an empty list, then loads the user's feed on an io thread and fills
 * the same list on the main thread, so the grid stays empty until the items arrive. Clicking an
 * item stores it and dismisses the dialog. The dismiss listener is the only place that answers the
 * callback, so a back press or outside tap also ends there, with pickedItem still null. A failed
 * load only prints its stack trace and leaves an empty grid that the user can close.
 */
package com.quavavel.followersandlikes.dialogs;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.adapters.FeedAdapter;

import dev.daltalor.com.instagram4android.requests.InstagramUserFeedRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramFeedItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import static com.quavavel.followersandlikes.helpers.InstagramHelper.instagramClient;

/**
 * A user's Instagram feed in a grid. Picking an item answers the callback with it and closes the dialog; closing it
 * without a pick answers null.
 */
public class FeedDialog {

    /**
     * Stays null unless an item is clicked; read once, in the dismiss listener.
     */
    private InstagramFeedItem pickedItem;

    public FeedDialog(Activity activity, long userId, FeedAdapter.OnFeedClickListener callback) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_feed);

        List<InstagramFeedItem> items = new ArrayList<>();
        FeedAdapter feedAdapter = new FeedAdapter(activity, items);
        feedAdapter.setListener(item -> {
            pickedItem = item;
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> callback.onFeedItemClicked(pickedItem));

        RecyclerView feedList = dialog.findViewById(R.id.rv_feed);
        // Three columns of feed items.
        feedList.setLayoutManager(new GridLayoutManager(activity, 3));
        feedList.setAdapter(feedAdapter);
        dialog.show();

        CompositeDisposable feedDisposable = new CompositeDisposable();
        feedDisposable.add(Observable.fromCallable(() -> instagramClient.sendRequest(new InstagramUserFeedRequest(userId)).getItems())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(feed -> {
                    // Adds to the list the adapter was built on, then tells the adapter so the
                    // grid redraws.
                    items.addAll(feed);
                    feedAdapter.notifyDataSetChanged();
                    feedDisposable.clear();
                }, throwable -> {
                    throwable.printStackTrace();
                    feedDisposable.clear();
                }));
    }
}
