/*
 * Posts an empty form to check_setup.php on an io thread and reports on the main thread whether
 * the backend is ready. The callback gets true only for a successful HTTP status whose body equals
 * status=OK, ignoring case. Any thrown error, including a network failure, prints its stack trace
 * and reports false. The disposable is cleared after the one answer either way.
 */
package com.quavavel.followersandlikes.classes.api;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.quavavel.followersandlikes.helpers.InstagramHelper.baseUrl;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.logMessage;

/**
 * Start-up check that the backend answers; runs before any login, so it has a client of its own.
 */
public class ServerConnector {

    public ServerConnector(ServerResponseCallback serverResponseCallback) {
        CompositeDisposable setupDisposable = new CompositeDisposable();
        setupDisposable.add(Observable.create(ServerConnector::sendSetupRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> onSetupResult(serverResponseCallback, setupDisposable, serverResponse), throwable -> onSetupError(serverResponseCallback, setupDisposable, throwable)));
    }

    private static void sendSetupRequest(ObservableEmitter<Boolean> observableEmitter) throws Exception {
        Request request = new Request.Builder().url(baseUrl + "check_setup.php")
                .post(new FormBody.Builder().build()).build();

        // try-with-resources closes the response and frees its connection on every path, including
        // when reading the body throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String rawResponse = response.body().string();
            logMessage("RAW RESPONSE (setup) --> " + rawResponse);
            // The body must match exactly apart from case: STATUS=ok passes, but status=OK
            // followed by a newline fails. Only one value is emitted; onSetupResult clears the
            // disposable after it, which ends the stream.
            observableEmitter.onNext(response.isSuccessful() && rawResponse.equalsIgnoreCase("status=OK"));
        }
    }

    private static void onSetupResult(ServerResponseCallback serverResponseCallback, CompositeDisposable setupDisposable, Boolean serverResponse) {
        serverResponseCallback.onServerResponse(serverResponse);
        setupDisposable.clear();
    }

    private static void onSetupError(ServerResponseCallback serverResponseCallback, CompositeDisposable setupDisposable, Throwable throwable) {
        throwable.printStackTrace();
        serverResponseCallback.onServerResponse(false);
        setupDisposable.clear();
    }
}
