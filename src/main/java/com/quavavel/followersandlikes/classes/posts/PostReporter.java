/*
 * Reports a post to the app's server on behalf of the logged-in user and tells a
 * ServerResponseCallback on the main thread whether the server accepted it. The constructor
 * subscribes at once. sendReportRequest emits the raw body unchanged, and the OK check happens
 * later in onReportSuccess rather than inside the network callback. Both handlers notify the
 * optional callback once and then clear the disposable.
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

/**
 * Package-private, so only code in the posts package can create reports.
 */
class PostReporter {

    /**
     * Constructing the object sends the report immediately.
     */
    PostReporter(String postId, ServerResponseCallback serverResponseCallback) {
        CompositeDisposable reportDisposable = new CompositeDisposable();
        reportDisposable.add(createReportObservable(postId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> onReportSuccess(serverResponseCallback, reportDisposable, responseBody), throwable -> onReportError(serverResponseCallback, reportDisposable, throwable)));
    }

    /**
     * Emits the raw response string, not a Boolean.
     */
    private Observable<String> createReportObservable(String postId) {
        return Observable.create(observableEmitter -> PostReporter.this.sendReportRequest(postId, observableEmitter));
    }

    /**
     * Here the check is a case-sensitive substring test: "x status=OK y" gives true, and
     * "status=ok" gives false.
     */
    private static void onReportSuccess(ServerResponseCallback serverResponseCallback, CompositeDisposable reportDisposable, String responseBody) {
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(responseBody.contains("status=OK"));
        reportDisposable.clear();
    }

    /**
     * Errors are written through logMessage rather than printed as a stack trace, and the callback
     * still receives false.
     */
    private static void onReportError(ServerResponseCallback serverResponseCallback, CompositeDisposable reportDisposable, Throwable throwable) {
        logMessage("error-> " + throwable);
        if (serverResponseCallback != null)
            serverResponseCallback.onServerResponse(false);
        reportDisposable.clear();
    }

    /**
     * The form sends postId and userPk; the server works out what to do with the report from these
     * two fields.
     */
    private void sendReportRequest(String postId, ObservableEmitter<String> observableEmitter) {
        FormBody formBody = new FormBody.Builder()
                .add("postId", postId)
                .add("userPk", String.valueOf(instagramClient.getUserId()))
                .build();

        Request request = new Request.Builder().url(baseUrl + "report_post.php").post(formBody).build();

        instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observableEmitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx bodies are forwarded. Other statuses close the response and raise an
                // error, which ends up as false.
                if (response.isSuccessful()) {
                    assert response.body() != null;
                    observableEmitter.onNext(response.body().string());
                } else {
                    response.close();
                    observableEmitter.onError(new Throwable("error on server response"));
                }
            }
        });
    }

}
