/*
 * GET users/{pk}/info/ for one user's profile, read into the same result type as a username
 * search, so callers use getUser on either.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.InstagramSearchUsernameResult;

public class InstagramGetUserInfoRequest extends InstagramGetRequest<InstagramSearchUsernameResult> {

    private final long userId;

    public InstagramGetUserInfoRequest(long userId) {
        super(InstagramSearchUsernameResult.class);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "users/" + userId + "/info/";
    }
}
