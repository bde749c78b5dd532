/*
 * Sends a follow order as a form POST to the server's order_follow.php and reports the outcome as
 * one boolean. The constructor starts the request at once, so setCallback has to be called right
 * after construction, before the result is delivered on the main thread. sendOrder runs on an io
 * scheduler and enqueues an asynchronous OkHttp call whose outcome becomes one emitted Boolean or
 * an error. Both handlers tell the callback, if one is set, and then clear the CompositeDisposable
 * that holds the subscription.
 */
package com.quavavel.followersandlikes.classes.follows;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import java.io.IOException;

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

public class FollowOrder {

    /**
     * Read only when the result arrives; if it is still null, the result is dropped.
     */
    private ServerResponseCallback callback;

    /**
     * Constructing the object is what sends the order; there is no separate start method.
     */
    public FollowOrder(long targetPk, String username, String profilePicUrl, int followsToAssign){

        //After, I clean up the CompositeDisposable
        CompositeDisposable disposables = new CompositeDisposable();

        //Submitting the follow order to the server
        disposables.add(createSubmitObservable(targetPk, username, profilePicUrl, followsToAssign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderSuccess -> onSubmitSuccess(disposables, orderSuccess), throwable -> onSubmitError(disposables, throwable)));

    }

    /**
     * Defers sendOrder until subscription and passes the emitter through, so the OkHttp callback
     * can push the result into the stream.
     */
    private Observable<Boolean> createSubmitObservable(long targetPk, String username, String profilePicUrl, int followsToAssign){

        return Observable.create(emitter -> sendOrder(targetPk, username, profilePicUrl, followsToAssign,
                emitter));
    }

    private void sendOrder(long targetPk, String username, String profilePicUrl, int followsToAssign, final ObservableEmitter<Boolean> emitter){

        // creditsToDiscount is followsToAssign times InstagramHelper.followCost, e.g. 10 follows
        // at a followCost of 5 sends 50.
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .add("toFollowPk", String.valueOf(targetPk))
                .add("username", username)
                .add("profilePicUrl", profilePicUrl)
                .add("followsToAssign", String.valueOf(followsToAssign))
                .add("creditsToDiscount", String.valueOf(followsToAssign*InstagramHelper.followCost))
                .add("key", InstagramHelper.lastHash)
                .build();

        Request request = new Request.Builder()
                .url(InstagramHelper.baseUrl+"order_follow.php")
                .post(formBody)
                .build();

        // enqueue runs the call on OkHttp's own threads, so the emitter is called from there;
        // observeOn still moves delivery to the main thread.
        InstagramHelper.instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure becomes a stream error and ends in onSubmitError.
                emitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only a 2xx status has its body read; any other status counts as a rejected order
                // rather than an error.
                if(response.isSuccessful()){

                    assert response.body() != null;
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    String rawResponse = response.body().string();

                    InstagramHelper.logMessage("RAW RESPONSE (submit follow order) --> "+rawResponse);

                    // Accepted only if the whole body equals status=OK, ignoring case; status=ok
                    // matches, but the same text with a trailing newline gives false.
                    emitter.onNext(rawResponse.equalsIgnoreCase("status=OK"));
                }else{

                    // Closed here because this branch never reads the body.
                    response.close();
                    emitter.onNext(false);
                }
            }
        });

    }

    /**
     * Hands the result to the listener, then clear() disposes the subscription, so later emissions
     * are not delivered.
     */
    private void onSubmitSuccess(CompositeDisposable disposables, Boolean orderSuccess){

        if(callback != null){

            callback.onServerResponse(orderSuccess);
        }

        //Disposing observables
        disposables.clear();

    }

    /**
     * Any failure reaches the listener as false, the same value as a rejected order.
     */
    private void onSubmitError(CompositeDisposable disposables, Throwable throwable){

        //Printing error
        throwable.printStackTrace();

        if(callback != null){

            callback.onServerResponse(false);
        }

        //Disposing observables
        disposables.clear();

    }

    public void setCallback(ServerResponseCallback callback) {
        this.callback = callback;
    }
}
