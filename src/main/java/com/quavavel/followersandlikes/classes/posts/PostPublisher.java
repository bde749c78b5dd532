package com.quavavel.followersandlikes.classes.posts;

import a.a.e_2;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.f;
import okhttp3.q;

public class PostPublisher {

    private int likesToAssign;
    private String postId;
    private String previewUrl;
    private int useCredits;

    public PostPublisher(String postId, String thumbnailUrl, int likesToAssign, int useCredits, ServerResponseCallback callback) {
        this.postId = postId;
        this.previewUrl = thumbnailUrl;
        this.likesToAssign = likesToAssign;
        this.useCredits = useCredits;

        a.a.b.a_2 disposables = new a.a.b.a_2();
        a.a.d_2<Boolean> publishSource = createPublishSource();

        a.a.d.d_2<Boolean> onSuccess = result -> onPublishSuccess(callback,disposables,result);
        a.a.d.d_2<Throwable> onError = e -> onPublishError(callback,disposables,e);

        disposables.a(publishSource.b(a.a.g.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(onSuccess,onError));

    }

    private a.a.d_2<Boolean> createPublishSource() {
        return a.a.d_2.a(this::publishToServer);
    }

    private void publishToServer(e_2<Boolean> emitter) {
        q formBody = new q.a_2()
                .a("postId", postId)
                .a("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .a("likesToAssign", String.valueOf(likesToAssign))
                .a("useCredits", String.valueOf(useCredits))
                .a("key", InstagramHelper.lastHash)
                .a("previewUrl",previewUrl)
                .a("dateAdded",String.valueOf(System.currentTimeMillis()))
                .a();

        aa request = new aa.a_2()
                .a(InstagramHelper.baseUrl+"publish_post.php")
                .a(formBody)
                .a();

        InstagramHelper.instagramClient.getClient().a(request).a(new f() {
            @Override
            public void a(okhttp3.e call, IOException e) {
                emitter.a(e);
            }

            @Override
            public void a(okhttp3.e call, ac response) {
                if(response.c()){
                    assert response.f()!=null;
                    String responseString = response.f().d();
                    InstagramHelper.logMessage("SERVER RESPONSE ---> " + responseString);
                    emitter.a(responseString.contains("status=OK"));
                }else
                    emitter.a(false);
            }
        });
    }

    private static void onPublishSuccess(ServerResponseCallback callback, a.a.b.a_2 disposables, Boolean result) {
        if(callback!=null)
            callback.onServerResponse(result);
        disposables.a();
    }

    private static void onPublishError(ServerResponseCallback callback,a.a.b.a_2 disposables, Throwable error) {
        error.printStackTrace();
        if(callback!=null)
            callback.onServerResponse(false);
        disposables.a();
    }

}
