package com.quavavel.followersandlikes.classes.posts;

import a.a.e_2;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.f;
import okhttp3.q;

public class LikeMarker {

    public LikeMarker(String postId, ServerResponseCallback callback) {

        a.a.b.a_2 disposables = new a.a.b.a_2();
        a.a.d_2<Boolean> markSource = createMarkSource(postId);
        a.a.d.d_2<Boolean> onSuccess = result -> onMarkSuccess(callback,disposables,result);
        a.a.d.d_2<Throwable> onError = e -> onMarkError(callback, disposables, e);

        disposables.a(markSource.b(a.a.g.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(onSuccess,onError));

    }

    private a.a.d_2<Boolean> createMarkSource(String postId) {
        return a.a.d_2.a(e -> requestMarkLike(postId, e));
    }

    private static void onMarkSuccess(ServerResponseCallback callback, a.a.b.a_2 disposables, Boolean result) {
        if(callback!=null)
            callback.onServerResponse(result);
        disposables.a();
    }

    private static void onMarkError(ServerResponseCallback callback, a.a.b.a_2 disposables, Throwable error) {
        error.printStackTrace();
        if(callback!=null)
            callback.onServerResponse(false);
        disposables.a();
    }

    private void requestMarkLike(String postId, e_2<Boolean> emitter) {
        q formBody = new q.a_2()
                .a("postId", postId)
                .a("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .a();

        aa request = new aa.a_2()
                .a(InstagramHelper.baseUrl+"add_liked.php")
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
                    InstagramHelper.logMessage("RAW RESPONSE (markLike)-> " + responseString);
                    emitter.a(responseString.equalsIgnoreCase("status=OK"));
                }else
                    emitter.a(false);
            }
        });
    }

}
