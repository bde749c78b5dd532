package com.quavavel.followersandlikes.classes.posts;

import a.a.e_2;

import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.callbacks.PostsCallback;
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

public class OwnPostsLoader {

    public OwnPostsLoader(PostsCallback callback) {
        a.a.b.a_2 disposables = new a.a.b.a_2();

        disposables.a(buildPostsSource().b(a.a.g.a_2.b()).a(a.a.a.b.a_2.a())
                .a(posts -> onPostsLoaded(callback, disposables, posts), error -> onPostsError(disposables, error)));
    }

    private a.a.d_2<List<Post>> buildPostsSource() {
        return a.a.d_2.a(this::requestOwnPosts);
    }


    private List<Post> parsePosts(String responseString) throws JSONException {
        List<Post> posts = new ArrayList<>();

        if(responseString!=null && !responseString.isEmpty()) {
            JSONArray responseArray = new JSONArray(responseString);

            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject object = responseArray.getJSONObject(i);

                String code = object.getString("postId");
                String thumbnailUrl = object.getString("previewUrl");
                int isEnabled = object.getInt("enabled");
                int likesToAssign = object.getInt("likesToAssign");
                long dateAdded = object.getLong("dateAdded");

                Post post = new Post();
                post.setTakenAt(dateAdded);
                post.setLikeCount(likesToAssign);
                post.setSelected(isEnabled==1);
                post.setMediaId(thumbnailUrl);
                post.setThumbnailUrl(code);

                posts.add(post);
            }
        }

        return posts;
    }

    private static void onPostsError(a.a.b.a_2 disposables, Throwable error) {
        error.printStackTrace();
        disposables.a();
    }

    private void requestOwnPosts(e_2<List<Post>> emitter) {
        q formBody = new q.a_2()
                .a("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .a();

        aa request = new aa.a_2()
                .a(InstagramHelper.baseUrl + "get_own_posts.php")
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
                    InstagramHelper.logMessage("RAW RESPONSE (request own posts) -- > " + responseString);

                    try {
                        emitter.a(parsePosts(responseString));
                    } catch (JSONException e) {
                        emitter.a(e);
                    }

                }else
                    emitter.a(new Throwable("Response error"));
            }
        });


    }

    private static void onPostsLoaded(PostsCallback callback, a.a.b.a_2 disposables, List<Post> posts) {
        if(callback!=null)
            callback.onGetPosts(posts);

        disposables.a();
    }
}
