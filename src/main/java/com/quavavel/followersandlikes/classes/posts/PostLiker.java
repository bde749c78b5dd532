package com.quavavel.followersandlikes.classes.posts;

import a.a.e_2;

import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;

import dev.daltalor.com.instagram4android.requests.InstagramLikeRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramLikeResult;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.f;
import okhttp3.q;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLiker {

    private a.a.b.a_2 disposables;
    private String postId;

    public interface LikeCallback {
        void onLikeResult(boolean alreadyLiked);

        void onLikeFinished(boolean errorFree);
    }

    public PostLiker(String postId) {
        this.postId = postId;
        disposables = new a.a.b.a_2();

    }

    private a.a.d_2<InstagramLikeResult> createLikeSource() {
        return a.a.d_2.a(this::sendLikeRequest);
    }

    private a.a.d_2<Boolean> handleLikeResult(InstagramLikeResult likeResult) {
        a.a.d_2<Boolean> source;

        InstagramHelper.logMessage("likeResult: " + likeResult + " - status: " + likeResult.getStatus() +
                " - message: " + likeResult.getMessage());

        if (likeResult.getStatus().equalsIgnoreCase("ok"))
            return createLikeVerifySource();
        else if (likeResult.getStatus().equals("fail")) {
            // a failed like gets the post reported
            new PostReporter(postId, PostLiker.this::logReportResult);
            source = a.a.d_2.a(PostLiker::emitNotLikedOnFail);
        } else
            source = a.a.d_2.a(PostLiker::emitNotLiked);

        return source;
    }

    private a.a.d_2<Boolean> createReportCheckSource(String code) {
        return a.a.d_2.a(e -> checkViewerHasLiked(code, e));
    }

    private void checkViewerHasLiked(String code, e_2 emitter) {
        aa request = new aa.a_2()
                .a("https://www.instagram.com/p/" + InstagramHelper.encodeShortId(code))
                .a();

        InstagramHelper.instagramClient.getClient().a(request).a(new f() {
            @Override
            public void a(okhttp3.e call, IOException e) {
                emitter.a(e);
            }

            @Override
            public void a(okhttp3.e call, ac response) {
                if (response.c()) {
                    assert response.f() != null;
                    String responseString = response.f().d();

                    try {
                        boolean liked = parseViewerHasLiked(responseString);

                        emitter.a(liked);
                    } catch (JSONException e) {
                        emitter.a(e);
                    }

                }
            }
        });
    }

    public void checkLikeStatus(LikeCallback callback) {
            a.a.b.b_2 subscription = createReportCheckSource(postId).b(a.a.g.a_2.b())
                    .a(a.a.a.b.a_2.a())
                    .a(viewerHasLiked -> notifyLikeResult(callback, viewerHasLiked),
                            error -> notifyLikeError(callback, error));

            disposables.a(subscription);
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

        a.a.b.b_2 subscription = createLikeSource().b(a.a.g.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(this::handleLikeResult)
                .b(a.a.g.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(success -> reportLikeResult(callback, success),
                        error -> reportLikeError(callback,error));

        disposables.a(subscription);
    }

    private void reportLikeResult(ServerResponseCallback callback, Boolean result) {
        callback.onServerResponse(result);
        disposables.a();
    }

    private void reportLikeError(ServerResponseCallback callback, Throwable e) {
        e.printStackTrace();
        callback.onServerResponse(false);
        disposables.a();
    }

    private void postLikeToServer(e_2<Boolean> emitter) {
        q formBody = new q.a_2()
                .a("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .a("key", InstagramHelper.lastHash)
                .a("postId", postId)
                .a();

        aa request = new aa.a_2()
                .a(InstagramHelper.baseUrl + "action_like.php")
                .a(formBody)
                .a();

        InstagramHelper.instagramClient.getClient().a(request).a(new f() {
            @Override
            public void a(okhttp3.e call, IOException e) {
                emitter.a(e);
            }

            @Override
            public void a(okhttp3.e call, ac response) {
                if (response.c()) {
                    assert response.f() != null;
                    String responseString = response.f().d();

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String result = jsonObject.getString("status");
                        InstagramHelper.logMessage("json string: result -> " + result);

                        emitter.a(result.equalsIgnoreCase("ok"));//send the result of the json string
                    } catch (JSONException e) {
                        e.printStackTrace();
                        emitter.a(e);
                    }
                } else
                    emitter.a((Throwable) null);

            }
        });
    }

    private a.a.d_2<Boolean> createLikeVerifySource() {
        return a.a.d_2.a(this::postLikeToServer);
    }

    private boolean parseViewerHasLiked(String html) throws JSONException {
        String startJsonStr = "<script type=\"text/javascript\">window._sharedData = ";
        html = html.substring(html.indexOf(startJsonStr) + 1);
        html = html.substring(0, html.indexOf("</script>"));
        // the +1 above already cut the leading '<', so the marker is removed without it
        String jsonString = html.replace(startJsonStr.substring(1), "");
        JSONObject root = new JSONObject(jsonString);
        JSONObject entryData = root.getJSONObject("entry_data");
        JSONArray postArray = entryData.getJSONArray("PostPage");
        JSONObject mediaObj = postArray.getJSONObject(0);
        JSONObject shortCodeMedia = mediaObj.getJSONObject("graphql").getJSONObject("shortcode_media");

        return shortCodeMedia.getBoolean("viewer_has_liked");
    }


    private void sendLikeRequest(e_2<InstagramLikeResult> emitter){
        try {
            InstagramLikeResult likeResult =
                    InstagramHelper.instagramClient.sendRequest(new InstagramLikeRequest(Long.parseLong(postId)));

            emitter.a(likeResult);
        } catch (IOException e) {
            e.printStackTrace();
            emitter.a(e);
        }
    }

    private static void emitNotLiked(e_2<Boolean> emitter) {
        emitter.a(false);
    }

    private static void emitNotLikedOnFail(e_2<Boolean> emitter){
        emitter.a(false);
    }

}
