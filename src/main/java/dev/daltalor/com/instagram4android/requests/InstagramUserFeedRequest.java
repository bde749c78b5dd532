/*
 * Fetches one user's feed by numeric id as a GET whose answer binds into InstagramFeedResult.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.InstagramFeedResult;

public class InstagramUserFeedRequest extends InstagramGetRequest<InstagramFeedResult> {

    private final long userId;

    public InstagramUserFeedRequest(long userId) {
        super(InstagramFeedResult.class);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // For user 1005 the path becomes feed/user/1005/.
        return "feed/user/" + userId + "/";
    }
}
