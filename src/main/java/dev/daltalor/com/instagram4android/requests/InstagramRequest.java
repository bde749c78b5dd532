package dev.daltalor.com.instagram4android.requests;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.daltalor.com.instagram4android.Instagram4Android;

import java.io.IOException;

public abstract class InstagramRequest<T> {

    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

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

    /**
     * Binds the JSON answer into the result type, whatever the status code: a failed call answers with its status and message.
     */
    public T parseResult(int statusCode, String content) throws IOException {
        return MAPPER.readValue(content, resultType);
    }
}
