/*
 * Needs a logged-in InstagramHelper.instagramClient. On an io thread it fetches the user's profile
 * from Instagram, then posts the user's pk to get_user_data.php and reads credits from the JSON
 * reply, and only then writes the profile fields. Any exception in that chain skips the remaining
 * writes, and the callback gets false on the main thread; success always reports true. The
 * callback may be null, in which case the load only refreshes InstagramHelper.
 */
package com.quavavel.followersandlikes.classes.api;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import dev.daltalor.com.instagram4android.requests.InstagramGetUserInfoRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramUser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import static com.quavavel.followersandlikes.helpers.InstagramHelper.baseUrl;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.instagramClient;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.logMessage;

/**
 * Refreshes what the screens read about the logged-in user: the credits from the backend, and the username, profile
 * picture and private flag (kept in isPrivate) from Instagram.
 */
public class UserDataLoader {

    public UserDataLoader(ServerResponseCallback serverResponseCallback) {
        CompositeDisposable userDataDisposable = new CompositeDisposable();
        userDataDisposable.add(Observable.create(UserDataLoader::loadUserData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> onUserDataLoaded(serverResponseCallback, userDataDisposable, loaded), throwable -> onUserDataError(serverResponseCallback, userDataDisposable, throwable)));
    }

    private static void loadUserData(ObservableEmitter<Boolean> observableEmitter) throws Exception {
        // Fetched before the backend call but stored only after it, so a failed credits request
        // leaves username, picture and private flag at their old values.
        InstagramUser user = instagramClient.sendRequest(new InstagramGetUserInfoRequest(instagramClient.getUserId())).getUser();

        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(instagramClient.getUserId()))
                .build();
        Request request = new Request.Builder().url(baseUrl + "get_user_data.php").post(formBody).build();

        // Goes through the Instagram client's own OkHttpClient, and so through its in-memory
        // cookie jar, rather than a separate client.
        try (Response response = instagramClient.getClient().newCall(request).execute()) {
            String rawResponse = response.body().string();
            logMessage("RAW RESPONSE (user data) --> " + rawResponse);
            // A body that is not JSON or lacks an integer credits field throws a JSONException
            // that ends in onUserDataError; a reply of {"credits":12} sets credits to 12.
            InstagramHelper.credits = new JSONObject(rawResponse).getInt("credits");
        }
        InstagramHelper.username = user.getUsername();
        InstagramHelper.profilePicUrl = user.getProfile_pic_url();
        InstagramHelper.isPrivate = user.is_private();
        // Only true is ever emitted; failures travel as errors to onUserDataError.
        observableEmitter.onNext(true);
    }

    private static void onUserDataLoaded(ServerResponseCallback serverResponseCallback, CompositeDisposable userDataDisposable, Boolean loaded) {
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(loaded);
        userDataDisposable.clear();
    }

    private static void onUserDataError(ServerResponseCallback serverResponseCallback, CompositeDisposable userDataDisposable, Throwable throwable) {
        throwable.printStackTrace();
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(false);
        userDataDisposable.clear();
    }
}
