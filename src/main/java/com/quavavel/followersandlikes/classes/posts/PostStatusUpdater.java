package com.quavavel.followersandlikes.classes.posts;

import a.a.e_2;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.f;
import okhttp3.q;

public class PostStatusUpdater {

    public PostStatusUpdater(String postId, boolean enabled, ServerResponseCallback callback) {
        a.a.b.a_2 disposables = new a.a.b.a_2();
        a.a.d_2<Boolean> toggleStatusSource = createToggleSource(postId,enabled);

        a.a.d.d_2<Boolean> onSuccess = result -> onToggleSuccess(callback,disposables,result);
        a.a.d.d_2<Throwable> onError = e -> onToggleError(callback,disposables,e);

        disposables.a(toggleStatusSource.b(a.a.g.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(onSuccess,onError));
    }

    private a.a.d_2<Boolean> createToggleSource(String postId, boolean enabled) {
        return a.a.d_2.a(e -> sendToggleRequest(enabled,postId,e));
    }

    private static void onToggleSuccess(ServerResponseCallback callback, a.a.b.a_2 disposables, Boolean result) {
        if(callback!=null)
            callback.onServerResponse(result);

        disposables.a();
    }

    private static void onToggleError(ServerResponseCallback callback,a.a.b.a_2 disposables,Throwable error) {
        error.printStackTrace();
        if(callback!=null)
            callback.onServerResponse(false);
        disposables.a();
    }

    private void sendToggleRequest(boolean enabled,String postId,e_2 emitter) {
        q formBody = new q.a_2()
                .a("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .a("postId", postId)
                .a("action", String.valueOf(enabled?1:0))
                .a();

        aa request = new aa.a_2()
                .a(InstagramHelper.baseUrl+"action_enable_disable_post.php")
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
                    InstagramHelper.logMessage("RAW RESPONSE (pause post) -->" + responseString);
                    emitter.a(responseString.equalsIgnoreCase("status=OK"));
                }else
                    emitter.a(new Throwable("response error"));
            }
        });
    }

}
