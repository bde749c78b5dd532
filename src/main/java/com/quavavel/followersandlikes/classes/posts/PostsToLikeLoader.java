/*
 * Fetches the list of posts that get_posts_to_like.php returns for the signed-in user and hands it
 * to a PostsCallback. Subscribing the source posts userPk to that endpoint on an IO thread.
 * parsePostsToLike turns the JSON array reply into Post models, which are delivered on the main
 * thread. Failures of any kind reach the callback as null, and a null or empty body arrives as an
 * empty list. The local composite is cleared in both cases.
 */
package com.quavavel.followersandlikes.classes.posts;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;

import com.quavavel.followersandlikes.callbacks.PostsCallback;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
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

public class PostsToLikeLoader {

    public PostsToLikeLoader(PostsCallback callback) {
       CompositeDisposable disposables = new CompositeDisposable();
       Observable<List<Post>> postsSource = createSource();

       Consumer<List<Post>> onSuccess = list -> onPostsLoaded(callback,disposables,list);
       Consumer<Throwable> onError = error -> onLoadError(callback,disposables,error);

       disposables.add(postsSource.subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(onSuccess,onError));
    }

    private Observable<List<Post>> createSource() {
        return Observable.create(this::requestPostsToLike);
    }

    private List<Post> parsePostsToLike(String responseString) throws JSONException {
        List<Post> postList = new ArrayList<>();

        // A null or empty body yields an empty list; a body that is not a JSON array throws
        // JSONException and the load fails.
        if(responseString!=null && !responseString.isEmpty()) {
            JSONArray responseArray = new JSONArray(responseString);
            for(int i=0;i<responseArray.length();i++){
                JSONObject object = responseArray.getJSONObject(i);

                // The opt* getters never throw on a missing key: an absent postId or previewUrl
                // becomes an empty string and absent numbers become 0, so a partial element still
                // produces a Post. Worked case: {"postId":"12"} gives a Post with id 12, like
                // count 0, takenAt 0 and an empty preview URL.
                String code = object.optString("postId");
                int likesCount = object.optInt("likesToAssign");
                long dateAdded = object.optLong("dateAdded");
                String previewUrl = object.optString("previewUrl");

                Post post = new Post();
                post.setPostId(code);
                post.setTakenAt(dateAdded);
                post.setLikeCount(likesCount);
                // Unlike OwnPostsLoader, the active flag is never set here, so it is left as Post
                // holds it.
                post.setPreviewUrl(previewUrl);

                postList.add(post);
            }
        }


        return postList;
    }

    private static void onLoadError(PostsCallback callback, CompositeDisposable disposables, Throwable error) {
        error.printStackTrace();
        // Both handlers call callback without a null check, so it must be non-null.
        callback.onGetPosts(null);
        disposables.clear();
    }

    private static void onPostsLoaded(PostsCallback callback, CompositeDisposable disposables, List<Post> list) {
        callback.onGetPosts(list);
        disposables.clear();
    }

    private void requestPostsToLike(ObservableEmitter<List<Post>> emitter) {
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(InstagramHelper.instagramClient.getUserId()))
                .build();

        Request request = new Request.Builder()
                .url(InstagramHelper.baseUrl+"get_posts_to_like.php")
                .post(formBody)
                .build();

        InstagramHelper.instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                emitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    assert response.body()!=null;
                    String responseString = response.body().string();
                    InstagramHelper.logMessage("RAW RESPONSE (get posts to like) -->" + responseString);
                    try {
                        // Parsing happens on OkHttp's callback thread; a JSONException is passed
                        // to the emitter so it reaches onLoadError.
                        emitter.onNext(parsePostsToLike(responseString));
                    } catch (JSONException e) {
                        emitter.onError(e);
                    }
                }else{
                    response.close();
                    // A non-2xx status is treated as an error here and ends as null at the
                    // callback.
                    emitter.onError(new Throwable("response error"));
                }
            }
        });
    }

}
