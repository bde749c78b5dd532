/*
 * Runs the blocking login on an RxJava io thread and delivers the result on the main thread, so
 * the constructor returns at once and the callback fires later. Every attempt builds a fresh
 * Instagram4Android client, which is put into InstagramHelper.instagramClient only on success, so
 * a failed attempt leaves any earlier client in place. A result and an exception each end in
 * exactly one callback call followed by clearing the disposable. An exception always reads as
 * false.
 */
package com.quavavel.followersandlikes.classes;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import dev.daltalor.com.instagram4android.Instagram4Android;
import dev.daltalor.com.instagram4android.requests.InstagramFacebookLoginRequest;
import dev.daltalor.com.instagram4android.requests.InstagramLoginRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Logs into Instagram with credentials, or with a Facebook token when facebook is true. A logged-in client becomes
 * InstagramHelper.instagramClient, with its request key in InstagramHelper.lastHash; the callback gets whether it is logged in.
 */
public class InstagramLogin {

    public InstagramLogin(boolean facebook, String username, String passwordOrToken, ServerResponseCallback serverResponseCallback) {
        // A local container: whichever handler runs clears it after the single result, so nothing
        // outlives one login attempt.
        CompositeDisposable loginDisposable = new CompositeDisposable();
        loginDisposable.add(Observable.fromCallable(() -> login(facebook, username, passwordOrToken))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(loggedIn -> onLoginResult(serverResponseCallback, loginDisposable, loggedIn), throwable -> onLoginError(serverResponseCallback, loginDisposable, throwable)));
    }

    private static boolean login(boolean facebook, String username, String passwordOrToken) throws Exception {
        Instagram4Android client = new Instagram4Android();
        // The status is only logged; whether the login counts comes from client.isLoggedIn, which
        // Instagram4Android.login sets from that same status.
        InstagramHelper.logMessage("login -> " + client.login(facebook ? new InstagramFacebookLoginRequest(passwordOrToken)
                : new InstagramLoginRequest(username, passwordOrToken)).getStatus());

        if (client.isLoggedIn()) {
            InstagramHelper.instagramClient = client;
            InstagramHelper.sha256Hex(String.valueOf(client.getUserId()));
        }
        return client.isLoggedIn();
    }

    private static void onLoginResult(ServerResponseCallback serverResponseCallback, CompositeDisposable loginDisposable, Boolean loggedIn) {
        serverResponseCallback.onServerResponse(loggedIn);
        loginDisposable.clear();
    }

    private static void onLoginError(ServerResponseCallback serverResponseCallback, CompositeDisposable loginDisposable, Throwable throwable) {
        throwable.printStackTrace();
        serverResponseCallback.onServerResponse(false);
        loginDisposable.clear();
    }
}
