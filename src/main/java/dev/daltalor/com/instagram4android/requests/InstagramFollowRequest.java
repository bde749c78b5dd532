/*
 * POST that follows the user whose pk is in the path; the form body is empty because the target
 * travels in the URL, so pk 42 gives friendships/create/42/.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.StatusResult;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class InstagramFollowRequest extends InstagramPostRequest<StatusResult> {

    private final long userId;

    public InstagramFollowRequest(long userId) {
        super(StatusResult.class);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "friendships/create/" + userId + "/";
    }

    @Override
    public RequestBody getPayload() {
        return new FormBody.Builder().build();
    }
}
