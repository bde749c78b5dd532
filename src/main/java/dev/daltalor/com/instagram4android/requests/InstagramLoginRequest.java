/*
 * Describes a login call. The username and password go out as a URL-encoded form POST to
 * accounts/login/, and the inherited send binds the JSON answer into InstagramLoginResult.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.InstagramLoginResult;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class InstagramLoginRequest extends InstagramPostRequest<InstagramLoginResult> {

    private final String username;
    private final String password;

    public InstagramLoginRequest(String username, String password) {
        // Hands the result class up, so the inherited parser knows what type to bind the answer
        // into.
        super(InstagramLoginResult.class);
        this.username = username;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return "accounts/login/";
    }

    @Override
    public RequestBody getPayload() {
        // Both values become form fields in this order, named username and password.
        return new FormBody.Builder().add("username", username).add("password", password).build();
    }
}
