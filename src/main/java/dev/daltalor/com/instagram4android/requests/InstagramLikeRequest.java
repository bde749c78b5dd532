/*
 * POST that likes the media whose id is in the path, media/{id}/like/, with an empty form body
 * because the id travels in the URL; the reply is read into InstagramLikeResult.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.InstagramLikeResult;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class InstagramLikeRequest extends InstagramPostRequest<InstagramLikeResult> {

    private final long mediaId;

    public InstagramLikeRequest(long mediaId) {
        super(InstagramLikeResult.class);
        this.mediaId = mediaId;
    }

    @Override
    public String getUrl() {
        return "media/" + mediaId + "/like/";
    }

    @Override
    public RequestBody getPayload() {
        return new FormBody.Builder().build();
    }
}
