/*
 * GET for the accounts a user follows, read into the followers result type; a non-null maxId adds
 * a max_id query for the next page, so user 7 with maxId abc gives
 * friendships/7/following/?max_id=abc.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.InstagramGetUserFollowersResult;

public class InstagramGetUserFollowingRequest extends InstagramGetRequest<InstagramGetUserFollowersResult> {

    private final long userId;
    private final String maxId;

    public InstagramGetUserFollowingRequest(long userId, String maxId) {
        super(InstagramGetUserFollowersResult.class);
        this.userId = userId;
        this.maxId = maxId;
    }

    @Override
    public String getUrl() {
        return "friendships/" + userId + "/following/" + (maxId != null ? "?max_id=" + maxId : "");
    }
}
