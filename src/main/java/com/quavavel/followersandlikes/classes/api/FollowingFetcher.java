/*
 * Delivers the signed-in account's full following list to a callback, either from a list cached in
 * InstagramHelper or by paging through following requests on an IO thread. The constructor chooses
 * the path: a null cached list, or one older than five minutes, starts a fetch; otherwise the
 * cached list is handed back at once. A fetch collects every page and then, on the main thread,
 * replaces the cached list and its timestamp so later instances can reuse them.
 */
package com.quavavel.followersandlikes.classes.api;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import com.quavavel.followersandlikes.helpers.InstagramHelper;

import dev.daltalor.com.instagram4android.requests.InstagramGetUserFollowingRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramGetUserFollowersResult;
import dev.daltalor.com.instagram4android.requests.payload.InstagramUserSummary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FollowingFetcher {

    /**
     * Receives the list on success and null on failure; when the cache is valid it is called
     * synchronously inside the constructor, on the caller's thread.
     */
    public interface UsersCallback{
        void onGetUsers(List<InstagramUserSummary> users);
    }

    public FollowingFetcher(UsersCallback callback) {
        //Checking whether the cached list is present or must make a new request
        if (InstagramHelper.followingList == null || isCacheExpired()) {
            InstagramHelper.logMessage("must make a new following list request");

            CompositeDisposable disposables = new CompositeDisposable();
            Observable<List<InstagramUserSummary>> followingSource = createFollowingSource();

            disposables.add(followingSource.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> onFollowingLoaded(callback,list),error -> onFetchError(callback,error)));
        } else {
            callback.onGetUsers(InstagramHelper.followingList);
            InstagramHelper.logMessage("saving a request, reusing previously requested list");
        }
    }

    private boolean isCacheExpired() {
        // The limit is 1000 * 5 * 60 = 300,000 ms: with followingTimestamp at t, the cache is
        // reused up to and including t + 300,000 and refetched from t + 300,001.
        return (System.currentTimeMillis() - InstagramHelper.followingTimestamp) > 1000 * 5 * 60;
    }

    private Observable<List<InstagramUserSummary>> createFollowingSource() {
        return Observable.create(FollowingFetcher::fetchAllFollowing);
    }

    private static void fetchAllFollowing(ObservableEmitter<List<InstagramUserSummary>> emitter) {
        List<InstagramUserSummary> users = new ArrayList<>();
        // A null token asks for the first page; each result's next_max_id feeds the next request,
        // and the loop ends only when a page has no next id, so nothing is emitted until every
        // page has arrived.
        String pageToken = null;
        try {
            do {
                InstagramGetUserFollowersResult followersResult =
                        InstagramHelper.instagramClient.sendRequest(new InstagramGetUserFollowingRequest(InstagramHelper.instagramClient.getUserId(), pageToken));

                users.addAll(followersResult.getUsers());

                pageToken = followersResult.getNext_max_id();
            } while (pageToken != null);

            emitter.onNext(users);
        } catch (IOException e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    private static void onFollowingLoaded(UsersCallback callback, List<InstagramUserSummary> users) {
        // The cache gets its own copy, while the callback receives the emitted list itself.
        InstagramHelper.followingList = new ArrayList<>(users);
        InstagramHelper.followingTimestamp = System.currentTimeMillis();
        if (callback != null) {
            callback.onGetUsers(users);
        }
    }

    private static void onFetchError(UsersCallback callback, Throwable e) {
        e.printStackTrace();
        if (callback != null) {
            // Null signals failure; a successful fetch with no follows yields an empty list
            // instead.
            callback.onGetUsers(null);
        }
    }
}
