/*
 * Lets a caller hand a loaded list of Post objects to its listener.
 */
package com.quavavel.followersandlikes.callbacks;

import com.quavavel.followersandlikes.models.Post;

import java.util.List;

public interface PostsCallback {

    void onGetPosts(List<Post> postList);

}
