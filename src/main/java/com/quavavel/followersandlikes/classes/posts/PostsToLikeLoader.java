package com.quavavel.followersandlikes.classes.posts;

import a.a.e_2;

import com.quavavel.followersandlikes.callbacks.PostsCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.models.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.f;
import okhttp3.q;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsToLikeLoader {

    public PostsToLikeLoader(PostsCallback callback) {
       a.a.b.a_2 disposables = new a.a.b.a_2();
       a.a.d_2<List<Post>> postsSource = createSource();

       a.a.d.d_2<List<Post>> onSuccess = list -> onPostsLoaded(callback,disposables,list);
       a.a.d.d_2<Throwable> onError = error -> onLoadError(disposables,error);

       disposables.a(postsSource.b(a.a.g.a_2.b())
               .a(a.a.a.b.a_2.a())
               .a(onSuccess,onError));
    }

    private a.a.d_2<List<Post>> createSource() {
        return a.a.d_2.a(this::requestPostsToLike);
    }

    private List<Post> parsePostsToLike(String responseString) throws JSONException {
        List<Post> postList = new ArrayList<>();

        if(responseString!=null && !responseString.isEmpty()) {
            JSONArray responseArray = new JSONArray(responseString);
            for(int i=0;i<responseArray.length();i++){
                JSONObject object = responseArray.getJSONObject(i);

                String code = object.optString("postId");
                int likesCount = object.optInt("likesToAssign");
                long dateAdded = object.optLong("dateAdded");
                String previewUrl = object.optString("previewUrl");

                Post post = new Post();
                post.setThumbnailUrl(code);
                post.setTakenAt(dateAdded);
                post.setLikeCount(likesCount);
                post.setMediaId(previewUrl);

                postList.add(post);
            }
        }


        return postList;
    }

    private static void onLoadError(a.a.b.a_2 disposables, Throwable error) {
        error.printStackTrace();
        disposables.a();
    }

    private static void onPostsLoaded(PostsCallback callback, a.a.b.a_2 disposables, List<Post> list) {
        callback.onGetPosts(list);
        disposables.a();
    }

    private void requestPostsToLike(e_2<List<Post>> emitter) {
        q formBody = new q.a_2()
                .a("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .a();

        aa request = new aa.a_2()
                .a(InstagramHelper.baseUrl+"get_posts_to_like.php")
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
                    InstagramHelper.logMessage("RAW RESPONSE (get posts to like) -->" + responseString);
                    try {
                        emitter.a(parsePostsToLike(responseString));
                    } catch (JSONException e) {
                        emitter.a(e);
                    }
                }else
                    emitter.a(new Throwable("response error"));
            }
        });
    }

}
