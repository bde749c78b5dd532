/*
 * Switches a user's submitted post on or off on the backend and reports whether the server
 * accepted the change. The constructor captures postId and the requested state in a source that,
 * once subscribed on an IO thread, posts them with userPk to action_enable_disable_post.php. The
 * outcome arrives on the main thread as a boolean through the callback. The local composite is
 * cleared after delivery on both the success and the error path.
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

public class PostStatusUpdater {

    public PostStatusUpdater(String postId, boolean enabled, ServerResponseCallback callback) {
        CompositeDisposable disposables = new CompositeDisposable();
        Observable<Boolean> toggleStatusSource = createToggleSource(postId,enabled);

        Consumer<Boolean> onSuccess = result -> onToggleSuccess(callback,disposables,result);
        Consumer<Throwable> onError = e -> onToggleError(callback,disposables,e);

        disposables.add(toggleStatusSource.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess,onError));
    }

    private Observable<Boolean> createToggleSource(String postId, boolean enabled) {
        // The lambda captures the arguments, so the request uses the values given to the
        // constructor even though it is sent later.
        return Observable.create(e -> sendToggleRequest(enabled,postId,e));
    }

    private static void onToggleSuccess(ServerResponseCallback callback, CompositeDisposable disposables, Boolean result) {
        if(callback!=null)
            callback.onServerResponse(result);

        disposables.clear();
    }

    private static void onToggleError(ServerResponseCallback callback,CompositeDisposable disposables,Throwable error) {
        // Errors also reach the callback as false, so a caller cannot tell a rejected change from
        // a failed request.
        error.printStackTrace();
        if(callback!=null)
            callback.onServerResponse(false);
        disposables.clear();
    }

    private void sendToggleRequest(boolean enabled,String postId,ObservableEmitter<Boolean> emitter) {
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .add("postId", postId)
                .add("action", String.valueOf(enabled?1:0))
                .build();

        Request request = new Request.Builder()
                .url(InstagramHelper.baseUrl+"action_enable_disable_post.php")
                .post(formBody)
                .build();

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
                    InstagramHelper.logMessage("RAW RESPONSE (pause post) -->" + responseString);
                    // Only a body equal to status=OK, ignoring case, counts as success; anything
                    // else, including an empty body, is false.
                    emitter.onNext(responseString.equalsIgnoreCase("status=OK"));
                }else{
                    response.close();
                    // A non-2xx reply is routed as an error, so onToggleError logs the stack trace
                    // and reports false.
                    emitter.onError(new Throwable("response error"));
                }
            }
        });
    }

}
