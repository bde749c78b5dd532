/*
 * Tells the app's backend that the signed-in user liked a given post and reports the outcome as a
 * boolean. The constructor builds a one-shot source whose body posts postId and userPk to
 * add_liked.php through the Instagram client's HTTP client, subscribes it on an IO thread and
 * delivers the result on the main thread. Every outcome, including network failures and non-2xx
 * replies, reaches the callback as true or false, and the local composite is cleared after
 * delivery.
 */
package com.quavavel.followersandlikes.classes.posts;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

public class LikeMarker {

    public LikeMarker(String postId, ServerResponseCallback callback) {

        CompositeDisposable disposables = new CompositeDisposable();
        Observable<Boolean> markSource = createMarkSource(postId);
        // Both handlers capture the local composite so each can clear it after reporting.
        Consumer<Boolean> onSuccess = result -> onMarkSuccess(callback,disposables,result);
        Consumer<Throwable> onError = e -> onMarkError(callback, disposables, e);

        disposables.add(markSource.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess,onError));

    }

    private Observable<Boolean> createMarkSource(String postId) {
        return Observable.create(e -> requestMarkLike(postId, e));
    }

    private static void onMarkSuccess(ServerResponseCallback callback, CompositeDisposable disposables, Boolean result) {
        if(callback!=null)
            callback.onServerResponse(result);
        disposables.clear();
    }

    private static void onMarkError(ServerResponseCallback callback, CompositeDisposable disposables, Throwable error) {
        error.printStackTrace();
        if(callback!=null)
            callback.onServerResponse(false);
        disposables.clear();
    }

    private void requestMarkLike(String postId, ObservableEmitter<Boolean> emitter) {
        FormBody formBody = new FormBody.Builder()
                .add("postId", postId)
                .add("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .build();

        Request request = new Request.Builder()
                .url(InstagramHelper.baseUrl+"add_liked.php")
                .post(formBody)
                .build();

        // enqueue returns at once and the reply arrives on OkHttp's own thread; observeOn then
        // moves the emitted value to the main thread.
        InstagramHelper.instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                emitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    assert response.body()!=null;
                    String responseString = response.body().string();
                    InstagramHelper.logMessage("RAW RESPONSE (markLike)-> " + responseString);
                    // Only a body equal to status=OK, ignoring case, counts as success; any extra
                    // text or whitespace around it yields false.
                    emitter.onNext(responseString.equalsIgnoreCase("status=OK"));
                }else{
                    response.close();
                    // A non-2xx reply is emitted as a normal false value, not an error, so it
                    // reaches onMarkSuccess.
                    emitter.onNext(false);
                }
            }
        });
    }

}
