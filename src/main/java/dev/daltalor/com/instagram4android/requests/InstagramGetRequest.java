/*
 * Base for GET requests: a subclass supplies the path through getUrl, and execute builds the
 * request with fixed headers against InstagramConstants.apiUrl(). It then hands the request to the
 * inherited send to get the T result.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.InstagramConstants;

import java.io.IOException;

import okhttp3.Request;

public abstract  class InstagramGetRequest<T> extends InstagramRequest<T> {

    protected InstagramGetRequest(Class<T> resultType) {
        super(resultType);
    }

    @Override
    public T execute() throws IOException {
        // apiUrl and getUrl are joined with nothing between them, so any separator has to come
        // from one of them.
        Request request = new Request.Builder()
                .url(InstagramConstants.apiUrl() + getUrl())
                .header("Connection", "close")
                .header("Accept", "*/*")
                .header("Cookie2", "$Version=1")
                .header("Accept-Language", "en-US")
                .header("User-Agent", InstagramConstants.USER_AGENT)
                .build();
        return send(request);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
