/*
 * Runs the username search on an io thread and answers on the main thread. The callback always
 * gets exactly one call: the found user's pk, or 0 when the result holds no user or the request
 * throws. The optional listener is called after that, and only when a user was found. Since the
 * answer is posted to the main thread, calling setListener right after the constructor on that
 * thread is early enough.
 */
package com.quavavel.followersandlikes.classes.api;

import dev.daltalor.com.instagram4android.requests.InstagramSearchUsernameRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramSearchUsernameResult;
import dev.daltalor.com.instagram4android.requests.payload.InstagramUser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import static com.quavavel.followersandlikes.helpers.InstagramHelper.instagramClient;

/**
 * Looks a username up on Instagram: the callback gets the user's pk, 0 when there is no such user; the listener, when
 * one is set, gets the user found.
 */
public class UserSearcher {

    public interface UserSearchCallback {
        void onUserSearch(long userId);
    }

    public interface OnUserFoundListener {
        void onUserFound(InstagramUser user);
    }

    /**
     * Read only when the search succeeds; null means the found user is reported by pk alone.
     */
    private OnUserFoundListener listener;

    public UserSearcher(String username, UserSearchCallback userSearchCallback) {
        CompositeDisposable searchDisposable = new CompositeDisposable();
        // The search starts inside the constructor, before setListener can have been called.
        searchDisposable.add(Observable.fromCallable(() -> instagramClient.sendRequest(new InstagramSearchUsernameRequest(username)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSearchResult(userSearchCallback, searchDisposable, result), throwable -> onSearchError(userSearchCallback, searchDisposable, throwable)));
    }

    private void onSearchResult(UserSearchCallback userSearchCallback, CompositeDisposable searchDisposable, InstagramSearchUsernameResult result) {
        InstagramUser user = result.getUser();
        // Callers must treat 0 as no user, because the error path reports the same value.
        userSearchCallback.onUserSearch(user != null ? user.getPk() : 0);
        if (user != null && listener != null)
            listener.onUserFound(user);
        searchDisposable.clear();
    }

    private static void onSearchError(UserSearchCallback userSearchCallback, CompositeDisposable searchDisposable, Throwable throwable) {
        throwable.printStackTrace();
        userSearchCallback.onUserSearch(0);
        searchDisposable.clear();
    }

    public void setListener(OnUserFoundListener listener) {
        this.listener = listener;
    }
}
