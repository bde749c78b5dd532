/*
 * Pauses or resumes one of the logged-in user's follow orders on the app's server and reports
 * whether the server accepted the change. The constructor wires the request Observable to the main
 * thread. sendToggleRequest encodes the enable flag as an integer field, and the response body is
 * reduced to a Boolean by comparison with the OK marker. Both handlers notify the optional
 * callback and then clear the disposable, so each instance issues one request.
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

public class FollowOrderToggler {
    /**
     * enable=true asks the server to activate the order and false to pause it. The value is sent
     * as the "action" field.
     */
    public FollowOrderToggler(long toFollowId, boolean enable,ServerResponseCallback serverResponseCallback) {
        CompositeDisposable togglerDisposable = new CompositeDisposable();
        togglerDisposable.add(createToggleObservable(toFollowId,enable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> onToggleSuccess(serverResponseCallback, togglerDisposable, serverResponse), throwable -> onToggleError(serverResponseCallback, togglerDisposable, throwable)));
    }

    /**
     * The parameter order differs from sendToggleRequest (enable first there), so the two
     * arguments are swapped when passed on.
     */
    private Observable<Boolean> createToggleObservable(long toFollowId,boolean enable) {
        return Observable.create(observableEmitter ->
                FollowOrderToggler.this.sendToggleRequest(enable, toFollowId,observableEmitter));
    }

    /**
     * Forwards the server's Boolean verdict and then disposes the subscription.
     */
    private  static void onToggleSuccess(ServerResponseCallback serverResponseCallback, CompositeDisposable togglerDisposable, Boolean serverResponse) {
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(serverResponse);
        togglerDisposable.clear();
    }

    /**
     * All failures surface as false, the same value as a rejected toggle.
     */
    private static void onToggleError(ServerResponseCallback serverResponseCallback, CompositeDisposable togglerDisposable, Throwable throwable) {
        throwable.printStackTrace();
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(false);
        togglerDisposable.clear();
    }

    /**
     * The action field is "1" when enable is true and "0" when it is false. FollowOrdersLoader
     * reads the same state back as enabled==1.
     */
    private void sendToggleRequest(boolean enable, long toFollowId, ObservableEmitter<Boolean> observableEmitter) {
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(instagramClient.getUserId()))
                .add("toFollowId", String.valueOf(toFollowId))
                .add("action", String.valueOf(enable? 1 : 0))
                .build();

        Request request = new Request.Builder().url(baseUrl + "action_enable_disable_order.php")
                .post(formBody).build();

        instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observableEmitter.onError(e);
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The success path consumes and closes the body through string(); the other path
                // closes the response directly.
                if (response.isSuccessful()) {
                    assert response.body() != null;
                    String rawResponse = response.body().string();
                    logMessage("RAW RESPONSE (pause follow order) -->" + rawResponse);
                    // true only for a body equal to "status=OK" ignoring case; "status=OK " with a
                    // trailing space gives false.
                    observableEmitter.onNext(rawResponse.equalsIgnoreCase("status=OK"));
                } else {
                    response.close();
                    observableEmitter.onError(new Throwable("response error"));
                }
            }
        });
    }
}
