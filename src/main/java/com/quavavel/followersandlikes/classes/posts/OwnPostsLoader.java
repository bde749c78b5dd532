/*
 * Loads the posts the signed-in user has submitted to the backend and hands them to a
 * PostsCallback as Post models. The constructor subscribes a source that posts userPk to
 * get_own_posts.php, parses the JSON array reply with parsePosts and emits the list. Delivery
 * happens on the main thread, after which the local composite is cleared. A null given to the
 * callback means a failure of any kind: network, non-2xx status or malformed JSON. An empty list
 * means the server returned nothing.
 */
package com.quavavel.followersandlikes.classes.posts;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;

import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.callbacks.PostsCallback;
import com.quavavel.followersandlikes.models.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnPostsLoader {

    public OwnPostsLoader(PostsCallback callback) {
        CompositeDisposable disposables = new CompositeDisposable();

        disposables.add(buildPostsSource().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> onPostsLoaded(callback, disposables, posts), error -> onPostsError(callback, disposables, error)));
    }

    private Observable<List<Post>> buildPostsSource() {
        return Observable.create(this::requestOwnPosts);
    }


    private List<Post> parsePosts(String responseString) throws JSONException {
        List<Post> posts = new ArrayList<>();

        // A null or empty body gives an empty list rather than an error.
        if(responseString!=null && !responseString.isEmpty()) {
            JSONArray responseArray = new JSONArray(responseString);

            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject object = responseArray.getJSONObject(i);

                // Each element must carry all five keys with matching types. The strict get* calls
                // throw JSONException on a missing or mistyped field, which fails the whole load
                // instead of skipping that element.
                String code = object.getString("postId");
                String thumbnailUrl = object.getString("previewUrl");
                int isEnabled = object.getInt("enabled");
                int likesToAssign = object.getInt("likesToAssign");
                // dateAdded becomes the Post's takenAt value and likesToAssign its like count.
                long dateAdded = object.getLong("dateAdded");

                Post post = new Post();
                post.setTakenAt(dateAdded);
                post.setLikeCount(likesToAssign);
                // Only enabled == 1 marks a post active; 0, 2 or any other number leaves it
                // inactive.
                post.setActive(isEnabled==1);
                post.setPreviewUrl(thumbnailUrl);
                post.setPostId(code);

                posts.add(post);
            }
        }

        return posts;
    }

    private static void onPostsError(PostsCallback callback, CompositeDisposable disposables, Throwable error) {
        error.printStackTrace();
        if(callback!=null)
            callback.onGetPosts(null);
        disposables.clear();
    }

    private void requestOwnPosts(ObservableEmitter<List<Post>> emitter) {
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .build();

        Request request = new Request.Builder()
                .url(InstagramHelper.baseUrl + "get_own_posts.php")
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
                    InstagramHelper.logMessage("RAW RESPONSE (request own posts) -- > " + responseString);

                    try {
                        // parsePosts runs on OkHttp's callback thread, and its JSON errors are
                        // passed to the emitter so they reach onPostsError.
                        emitter.onNext(parsePosts(responseString));
                    } catch (JSONException e) {
                        emitter.onError(e);
                    }

                }else{
                    response.close();
                    // Unlike LikeMarker, a non-2xx status is treated as an error here, so the
                    // callback sees null.
                    emitter.onError(new Throwable("Response error"));
                }
            }
        });


    }

    private static void onPostsLoaded(PostsCallback callback, CompositeDisposable disposables, List<Post> posts) {
        if(callback!=null)
            callback.onGetPosts(posts);

        disposables.clear();
    }
}
