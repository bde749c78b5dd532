/*
 * Login request that posts only a Facebook access token as a form field to the fb/facebook_signup/
 * path; Instagram4Android.login treats its result like a credential login, reading its status and
 * the logged-in user's pk.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.InstagramLoginResult;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class InstagramFacebookLoginRequest extends InstagramPostRequest<InstagramLoginResult> {

    private final String fbAccessToken;

    public InstagramFacebookLoginRequest(String fbAccessToken) {
        super(InstagramLoginResult.class);
        this.fbAccessToken = fbAccessToken;
    }

    @Override
    public String getUrl() {
        return "fb/facebook_signup/";
    }

    @Override
    public RequestBody getPayload() {
        return new FormBody.Builder().add("fb_access_token", fbAccessToken).build();
    }
}
