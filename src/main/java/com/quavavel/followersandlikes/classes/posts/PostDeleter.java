/*
 * Asks the app's server to delete one of the logged-in user's posts by its string id and reports
 * the outcome as a Boolean on the main thread. The constructor starts the request right away.
 * sendDeleteRequest posts userPk and postId and compares the body with the OK marker. Both
 * handlers call the optional callback once and then clear the per-instance CompositeDisposable.
 */
package com.quavavel.followersandlikes.classes.posts;

import java.io.IOException;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import static com.quavavel.followersandlikes.helpers.InstagramHelper.baseUrl;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.instagramClient;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.logMessage;

public class PostDeleter {
    /**
     * postId is a String and is sent unchanged, unlike the follow classes, which send long ids.
     */
    public PostDeleter(String postId, ServerResponseCallback serverResponseCallback){
        CompositeDisposable deleteDisposable = new CompositeDisposable();

        deleteDisposable.add(createDeleteObservable(postId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> onDeleteSuccess(serverResponseCallback, deleteDisposable, serverResponse), throwable -> onDeleteError(serverResponseCallback, deleteDisposable, throwable)));
    }

    /**
     * Subscription, not this call, triggers sendDeleteRequest.
     */
    private Observable<Boolean> createDeleteObservable(String postId) {
        return Observable.create(observableEmitter ->
                PostDeleter.this.sendDeleteRequest(postId, observableEmitter));
    }

    /**
     * The Boolean comes straight from the body comparison in sendDeleteRequest.
     */
    private static void onDeleteSuccess(ServerResponseCallback serverResponseCallback, CompositeDisposable deleteDisposable, Boolean serverResponse) {
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(serverResponse);
        deleteDisposable.clear();
    }

    /**
     * Network errors and non-2xx statuses are both reported as false.
     */
    private static void onDeleteError(ServerResponseCallback serverResponseCallback, CompositeDisposable deleteDisposable, Throwable throwable) {
        throwable.printStackTrace();
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(false);
        deleteDisposable.clear();
    }

    /**
     * The form carries userPk from the shared client and the caller's postId.
     */
    private void sendDeleteRequest(String postId, ObservableEmitter<Boolean> observableEmitter){
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(instagramClient.getUserId()))
                .add("postId", postId)
                .build();

        Request request = new Request.Builder().url(baseUrl + "action_delete_post.php")
                .post(formBody).build();

        instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observableEmitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx responses are read; others are closed and turned into an error.
                if (response.isSuccessful()){
                    assert response.body() != null;
                    String rawResponse = response.body().string();
                    logMessage("RAW RESPONSE (remove post) -->" + rawResponse );
                    // "Status=Ok" gives true, while any text around the marker gives false,
                    // because the whole body is compared.
                    observableEmitter.onNext(rawResponse.equalsIgnoreCase("status=OK"));
                } else {
                    response.close();
                    observableEmitter.onError(new Throwable("response error"));
                }
            }
        });
    }
}
