/*
 * Tells the app's server that the logged-in user has followed a given account, and reports success
 * as a Boolean to a ServerResponseCallback on the main thread. The constructor builds a
 * single-request Observable, subscribes it at once, and both terminal handlers clear the
 * disposable after reporting. Transport errors and non-2xx responses both reach the callback as
 * false, the same as a server reply other than the OK marker.
 */
package com.quavavel.followersandlikes.classes.follows;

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

public class FollowAdder {

    /**
     * followedId is sent unchanged as the followedId form field alongside the current user's id.
     */
    public FollowAdder(long followedId, ServerResponseCallback serverResponseCallback){
        CompositeDisposable addDisposable =  new CompositeDisposable();

        addDisposable.add(createAddObservable(followedId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> onAddSuccess(serverResponseCallback, addDisposable, serverResponse), throwable -> onAddError(serverResponseCallback, addDisposable, throwable)));
    }

    /**
     * The lambda defers the request until subscription, which happens in the constructor on
     * Schedulers.io().
     */
    private Observable<Boolean> createAddObservable(long followedId){
        return Observable.create(observableEmitter -> FollowAdder.this.sendAddRequest(followedId, observableEmitter));
    }

    /**
     * The userPk and followedId form fields are both stringified longs, so for example 42 becomes
     * "42".
     */
    private void sendAddRequest(long followedId, ObservableEmitter<Boolean> observableEmitter) {
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(instagramClient.getUserId()))
                .add("followedId", String.valueOf(followedId))
                .build();

        Request request = new Request.Builder().url(baseUrl + "add_followed.php")
                .post(formBody).build();

        instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observableEmitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Both branches finish with an emission or an error, so the subscriber always gets
                // an outcome unless the call never returns.
                if (response.isSuccessful()) {
                    assert response.body() != null;
                    String rawResponse = response.body().string();
                    logMessage("RAW RESPONSE (Add followed only) -> " + rawResponse);
                    // The whole body must equal the marker, ignoring case. "STATUS=ok" gives true,
                    // while "status=OK\n" or "status=OK;x" give false.
                    observableEmitter.onNext(rawResponse.equalsIgnoreCase("status=OK"));
                } else {
                    response.close();
                    observableEmitter.onError(new Throwable("response was not successful"));
                }
            }
        });
    }

    /**
     * serverResponse is true only when the body matched the marker exactly.
     */
    private static void onAddSuccess(ServerResponseCallback serverResponseCallback, CompositeDisposable addDisposable, Boolean serverResponse) {
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(serverResponse);
        addDisposable.clear();
    }

    /**
     * Errors are collapsed into false, so callers cannot tell a network failure from a rejected
     * request.
     */
    private static void onAddError(ServerResponseCallback serverResponseCallback, CompositeDisposable addDisposable, Throwable throwable) {
        throwable.printStackTrace();
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(false);
        addDisposable.clear();
    }
}
