/*
 * Drives two flows for the one post id held by the instance: checking whether the signed-in
 * account already liked the post, and liking it and then recording the like with the backend.
 * checkLikeStatus fetches the post's web page, extracts the embedded JSON and reports
 * viewer_has_liked through a LikeCallback. likeAndReport sends a like through the Instagram
 * client. An ok status chains into a POST to action_like.php, a fail status starts a PostReporter
 * and yields false, and any other status yields false. Both flows add their subscriptions to one
 * shared composite, which likeAndReport clears once it has reported.
 */
package com.quavavel.followersandlikes.classes.posts;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;

import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;

import dev.daltalor.com.instagram4android.requests.InstagramLikeRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramLikeResult;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLiker {

    /**
     * Shared by both flows; clearing it in reportLikeResult or reportLikeError also disposes a
     * checkLikeStatus subscription still pending on this instance.
     */
    private CompositeDisposable disposables;
    private String postId;

    public interface LikeCallback {
        /**
         * Called only on success, with the scraped flag, and always followed by
         * onLikeFinished(true); on failure only onLikeFinished(false) is called.
         */
        void onLikeResult(boolean alreadyLiked);

        void onLikeFinished(boolean errorFree);
    }

    public PostLiker(String postId) {
        this.postId = postId;
        disposables = new CompositeDisposable();

    }

    private Observable<InstagramLikeResult> createLikeSource() {
        return Observable.create(this::sendLikeRequest);
    }

    private Observable<Boolean> handleLikeResult(InstagramLikeResult likeResult) {
        Observable<Boolean> source;

        InstagramHelper.logMessage("likeResult: " + likeResult + " - status: " + likeResult.getStatus() +
                " - message: " + likeResult.getMessage());

        // Runs on the main thread because of the first observeOn; the sources it returns do their
        // network work through enqueue. The ok check ignores case but fail must match exactly, so
        // a FAIL status takes the last branch and the post is not reported.
        if (likeResult.getStatus().equalsIgnoreCase("ok"))
            return createLikeVerifySource();
        else if (likeResult.getStatus().equals("fail")) {
            // a failed like gets the post reported
            new PostReporter(postId, PostLiker.this::logReportResult);
            // The report runs on its own; its result is only logged by logReportResult and never
            // changes the false emitted here.
            source = Observable.create(PostLiker::emitNotLikedOnFail);
        } else
            source = Observable.create(PostLiker::emitNotLiked);

        return source;
    }

    private Observable<Boolean> createLikeCheckSource(String code) {
        return Observable.create(e -> checkViewerHasLiked(code, e));
    }

    private void checkViewerHasLiked(String code, ObservableEmitter<Boolean> emitter) {
        Request request = new Request.Builder()
                .url(System.getProperty("instagram.web", "https://www.instagram.com/p/") + InstagramHelper.encodeShortId(code))
                .build();

        InstagramHelper.instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                emitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    assert response.body() != null;
                    String responseString = response.body().string();

                    try {
                        boolean liked = parseViewerHasLiked(responseString);

                        emitter.onNext(liked);
                    } catch (JSONException e) {
                        emitter.onError(e);
                    }

                } else {
                    response.close();
                    emitter.onError(new Throwable("response error"));
                }
            }
        });
    }

    public void checkLikeStatus(LikeCallback callback) {
            // This subscription is never cleared here; it leaves the composite only when
            // likeAndReport clears it.
            Disposable subscription = createLikeCheckSource(postId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(viewerHasLiked -> notifyLikeResult(callback, viewerHasLiked),
                            error -> notifyLikeError(callback, error));

            disposables.add(subscription);
    }

    private static void notifyLikeResult(LikeCallback callback, Boolean viewerHasLiked) {
        callback.onLikeResult(viewerHasLiked);
        callback.onLikeFinished(true);
    }

    private static void notifyLikeError(LikeCallback callback, Throwable error) {
        error.printStackTrace();
        callback.onLikeFinished(false);
    }

    private void logReportResult(boolean reported) {
        InstagramHelper.logMessage("Post " + postId + " reported -> " + reported);
    }

    public void likeAndReport(ServerResponseCallback callback) {

        // The like request runs on an IO thread, handleLikeResult on the main thread, and the
        // final value is again delivered on the main thread. The second subscribeOn has no effect,
        // because RxJava applies the one nearest the source.
        Disposable subscription = createLikeSource().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::handleLikeResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> reportLikeResult(callback, success),
                        error -> reportLikeError(callback,error));

        disposables.add(subscription);
    }

    private void reportLikeResult(ServerResponseCallback callback, Boolean result) {
        callback.onServerResponse(result);
        disposables.clear();
    }

    private void reportLikeError(ServerResponseCallback callback, Throwable e) {
        e.printStackTrace();
        callback.onServerResponse(false);
        disposables.clear();
    }

    private void postLikeToServer(ObservableEmitter<Boolean> emitter) {
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .add("key", InstagramHelper.lastHash)
                .add("postId", postId)
                .build();

        Request request = new Request.Builder()
                .url(InstagramHelper.baseUrl + "action_like.php")
                .post(formBody)
                .build();

        InstagramHelper.instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                emitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    assert response.body() != null;
                    String responseString = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String result = jsonObject.getString("status");
                        InstagramHelper.logMessage("json string: result -> " + result);

                        // The reply must be a JSON object whose status field equals ok, ignoring
                        // case; any other status gives false, and a non-JSON body becomes an
                        // error.
                        emitter.onNext(result.equalsIgnoreCase("ok"));//send the result of the json string
                    } catch (JSONException e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                } else {
                    response.close();
                    emitter.onError(null);
                }

            }
        });
    }

    private Observable<Boolean> createLikeVerifySource() {
        return Observable.create(this::postLikeToServer);
    }

    private boolean parseViewerHasLiked(String html) throws JSONException {
        String startJsonStr = "<script type=\"text/javascript\">window._sharedData = ";
        // Worked case: with the marker at index 100 the cut starts at 101, dropping only its '<'.
        // If the marker is absent, indexOf gives -1 and the cut starts at 0.
        html = html.substring(html.indexOf(startJsonStr) + 1);
        // Ends the text at the first </script> after the cut, which closes the marker's script
        // block.
        html = html.substring(0, html.indexOf("</script>"));
        // the +1 above already cut the leading '<', so the marker is removed without it
        String jsonString = html.replace(startJsonStr.substring(1), "");
        JSONObject root = new JSONObject(jsonString);
        JSONObject entryData = root.getJSONObject("entry_data");
        JSONArray postArray = entryData.getJSONArray("PostPage");
        // Only the first PostPage entry is read. The path
        // entry_data.PostPage[0].graphql.shortcode_media must exist, or a JSONException is thrown
        // and the check ends in onLikeFinished(false).
        JSONObject mediaObj = postArray.getJSONObject(0);
        JSONObject shortCodeMedia = mediaObj.getJSONObject("graphql").getJSONObject("shortcode_media");

        return shortCodeMedia.getBoolean("viewer_has_liked");
    }


    private void sendLikeRequest(ObservableEmitter<InstagramLikeResult> emitter){
        try {
            InstagramLikeResult likeResult =
                    InstagramHelper.instagramClient.sendRequest(new InstagramLikeRequest(Long.parseLong(postId)));

            emitter.onNext(likeResult);
        } catch (IOException e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    /**
     * Both emitters push a single false; they differ only in which status branch selects them.
     */
    private static void emitNotLiked(ObservableEmitter<Boolean> emitter) {
        emitter.onNext(false);
    }

    private static void emitNotLikedOnFail(ObservableEmitter<Boolean> emitter){
        emitter.onNext(false);
    }

}
