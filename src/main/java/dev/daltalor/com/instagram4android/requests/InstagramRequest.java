/*
 * Forms the base of every API call. A subclass fixes its result type in the constructor, and its
 * execute builds an OkHttp request. send pushes that request through the client of the
 * Instagram4Android set by setApi and keeps the response on that object as its last one.
 * parseResult then binds the body text with one Jackson mapper shared by all requests.
 */
package dev.daltalor.com.instagram4android.requests;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.daltalor.com.instagram4android.Instagram4Android;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public abstract class InstagramRequest<T> {

    /**
     * Unknown JSON keys are ignored, so result classes only need the fields they read. The mapper
     * is static, and once configured it is shared by every request type.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Must be set through setApi before execute, since send reads the client and stores the
     * response through it.
     */
    protected Instagram4Android api;
    private final Class<T> resultType;

    protected InstagramRequest(Class<T> resultType) {
        this.resultType = resultType;
    }

    public void setApi(Instagram4Android api) {
        this.api = api;
    }

    public abstract String getUrl();

    public abstract String getMethod();

    public abstract T execute() throws IOException;

    // Sends the request through the api's client, keeps the response as the api's last and binds its answer
    protected T send(Request request) throws IOException {
        // Blocks the calling thread until the answer arrives.
        Response response = api.getClient().newCall(request).execute();
        // Stored before parsing, so the raw response stays reachable even when the body fails to
        // bind.
        api.setLastResponse(response);
        // string() reads the whole body into memory at once.
        return parseResult(response.code(), response.body().string());
    }

    /**
     * Binds the JSON answer into the result type, whatever the status code: a failed call answers with its status and message.
     */
    public T parseResult(int statusCode, String content) throws IOException {
        return MAPPER.readValue(content, resultType);
    }
}
