/*
 * Submits a post to the backend so it can receive likes. It sends the post's id, preview URL,
 * requested like count, credit option, the stored key and the current time to publish_post.php.
 * The constructor stores the arguments in fields before building the source, because
 * publishToServer reads them when the subscription starts on an IO thread. The server's reply is
 * reduced to a boolean that reaches the callback on the main thread, after which the local
 * composite is cleared. Network failures and non-2xx replies also arrive as false.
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

public class PostPublisher {

    private int likesToAssign;
    private String postId;
    private String previewUrl;
    /**
     * Sent as its decimal text, so 1 becomes "1"; no check limits its range.
     */
    private int useCredits;

    public PostPublisher(String postId, String previewUrl, int likesToAssign, int useCredits, ServerResponseCallback callback) {
        this.postId = postId;
        this.previewUrl = previewUrl;
        this.likesToAssign = likesToAssign;
        this.useCredits = useCredits;

        CompositeDisposable disposables = new CompositeDisposable();
        Observable<Boolean> publishSource = createPublishSource();

        Consumer<Boolean> onSuccess = result -> onPublishSuccess(callback,disposables,result);
        Consumer<Throwable> onError = e -> onPublishError(callback,disposables,e);

        disposables.add(publishSource.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess,onError));

    }

    private Observable<Boolean> createPublishSource() {
        return Observable.create(this::publishToServer);
    }

    private void publishToServer(ObservableEmitter<Boolean> emitter) {
        FormBody formBody = new FormBody.Builder()
                .add("postId", postId)
                .add("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .add("likesToAssign", String.valueOf(likesToAssign))
                .add("useCredits", String.valueOf(useCredits))
                .add("key", InstagramHelper.lastHash)
                .add("previewUrl",previewUrl)
                .add("dateAdded",String.valueOf(System.currentTimeMillis()))
                .build();

        Request request = new Request.Builder()
                .url(InstagramHelper.baseUrl+"publish_post.php")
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
                    InstagramHelper.logMessage("SERVER RESPONSE ---> " + responseString);
                    // Unlike the other post requests, success here only needs status=OK somewhere
                    // in the body, with exact case: a reply such as result:status=OK passes, but
                    // status=ok does not.
                    emitter.onNext(responseString.contains("status=OK"));
                }else{
                    response.close();
                    // A non-2xx reply becomes a false value rather than an error, so
                    // onPublishSuccess delivers it.
                    emitter.onNext(false);
                }
            }
        });
    }

    private static void onPublishSuccess(ServerResponseCallback callback, CompositeDisposable disposables, Boolean result) {
        if(callback!=null)
            callback.onServerResponse(result);
        disposables.clear();
    }

    private static void onPublishError(ServerResponseCallback callback,CompositeDisposable disposables, Throwable error) {
        error.printStackTrace();
        if(callback!=null)
            callback.onServerResponse(false);
        disposables.clear();
    }

}
