/*
 * Gives every POST request one shared execute path. A subclass names its relative path and builds
 * its body. execute then turns them into an OkHttp request with fixed language and user-agent
 * headers, and hands it to the inherited send, which records the response and parses it into T.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.InstagramConstants;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class InstagramPostRequest<T> extends InstagramRequest<T> {

    protected InstagramPostRequest(Class<T> resultType) {
        super(resultType);
    }

    public abstract RequestBody getPayload();

    @Override
    public T execute() throws IOException {
        // getPayload runs on every execute, so each call builds a fresh body. The relative path is
        // appended straight after apiUrl, for example accounts/login/.
        Request request = new Request.Builder()
                .url(InstagramConstants.apiUrl() + getUrl())
                .header("Accept-Language", "en-US")
                .header("User-Agent", InstagramConstants.USER_AGENT)
                .post(getPayload())
                .build();
        return send(request);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
