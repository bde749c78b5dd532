/*
 * Follows a target account through the Instagram client and, only if Instagram answers "ok",
 * records the follow with the app's server. The result is reported as a Boolean on the main
 * thread. The constructor chains two Observables: followViaInstagram emits the Instagram outcome,
 * and flatMap passes it to sendOrderRequest, which either posts the follow details or
 * short-circuits with false. The targetUserId field is shared between both steps. Both terminal
 * handlers notify the optional callback and then clear the disposable.
 */
package com.quavavel.followersandlikes.classes.follows;

import dev.daltalor.com.instagram4android.requests.InstagramFollowRequest;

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
import static com.quavavel.followersandlikes.helpers.InstagramHelper.followCost;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.usernameKey;

public class FollowRequester {

    /**
     * Set once in the constructor and read by both the Instagram request and the server report.
     */
    private long targetUserId;

    /**
     * The field must be assigned before subscribing, because the pipeline reads it as soon as it
     * runs.
     */
    public FollowRequester(long targetUserId, ServerResponseCallback serverResponseCallback){
        this.targetUserId = targetUserId;
        CompositeDisposable requestDisposable = new CompositeDisposable();

        // followViaInstagram runs on Schedulers.io(). flatMap then receives its result on the main
        // thread, where sendOrderRequest only enqueues an HTTP call.
        requestDisposable.add(createInstagramObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::createOrderObservable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> onFollowSuccess(serverResponseCallback, requestDisposable, serverResponse), throwable -> onFollowError(serverResponseCallback, requestDisposable, throwable)));
    }

    private Observable<Boolean> createInstagramObservable() {
        return Observable.create(observableEmitter -> FollowRequester.this.followViaInstagram(observableEmitter));
    }

    private Observable<Boolean> createOrderObservable(Boolean instagramResult) {
        return Observable.create(observableEmitter ->
                FollowRequester.this.sendOrderRequest(instagramResult, observableEmitter));
    }

    /**
     * The Instagram status is compared ignoring case, so "OK" or "ok" give true and any other
     * status gives false.
     */
    private void followViaInstagram(ObservableEmitter<Boolean> observableEmitter) {
        try {

            observableEmitter.onNext(instagramClient.sendRequest(new InstagramFollowRequest(targetUserId)).getStatus().equalsIgnoreCase("ok"));
        } catch (IOException e) {
            observableEmitter.onError(e);
        }
    }

    /**
     * true means both the Instagram follow and the server record succeeded.
     */
    private static void onFollowSuccess(ServerResponseCallback serverResponseCallback, CompositeDisposable requestDisposable, Boolean serverResponse) {

        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(serverResponse);
        requestDisposable.clear();

    }

    /**
     * Errors from either step collapse to false.
     */
    private static void onFollowError(ServerResponseCallback serverResponseCallback, CompositeDisposable requestDisposable, Throwable throwable) {
        throwable.printStackTrace();
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(false);
        requestDisposable.clear();

    }

    /**
     * If Instagram did not report "ok", nothing is posted and false is emitted directly, so a
     * false here means the follow itself failed.
     */
    private void sendOrderRequest(Boolean instagramResult, ObservableEmitter<Boolean> observableEmitter) {
        if (instagramResult) {
            // Besides the two ids, the post carries usernameKey and followCost from
            // InstagramHelper.
            FormBody formBody = new FormBody.Builder()
                    .add("userPk", String.valueOf(instagramClient.getUserId()))
                    .add("followedId", String.valueOf(targetUserId))
                    .add("key", usernameKey)
                    .add("followCost", String.valueOf(followCost))
                    .build();

            Request request = new Request.Builder().url(baseUrl + "action_follow.php")
                    .post(formBody).build();

            instagramClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    observableEmitter.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()){
                        assert response.body() != null;
                        String rawResponse = response.body().string();
                        logMessage("RAW RESPONSE (add follow) -> " + rawResponse);
                        // The server's reply counts as success only when the whole body equals
                        // "status=OK", ignoring case.
                        observableEmitter.onNext(rawResponse.equalsIgnoreCase("status=OK"));
                    } else {
                        response.close();
                        observableEmitter.onError(new Throwable("response was not successful"));
                    }
                }
            });
        } else
            observableEmitter.onNext(false);
    }
}
