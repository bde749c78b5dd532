/*
 * One object holds one session: an OkHttpClient whose cookie jar keeps cookies in memory, plus the
 * login state and user pk that login sets. A request is run by handing it this object through
 * setApi and then calling execute, so every request reaches the shared client and its cookies
 * through it. login is sendRequest followed by reading the returned status.
 */
package dev.daltalor.com.instagram4android;

import dev.daltalor.com.instagram4android.requests.InstagramRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramLoginResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Instagram4Android {

    /**
     * In memory only, and lost with this object, so every new instance starts without a session.
     */
    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie cookie : received) {
                // Drops a kept cookie with the same name and domain before adding the new one, so
                // a refreshed session cookie replaces the old one instead of sitting beside it.
                cookies.removeIf(kept -> kept.name().equals(cookie.name()) && kept.domain().equals(cookie.domain()));
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : cookies) {
                // Only cookies whose domain, path and secure rules match the request URL are sent.
                if (cookie.matches(url)) matching.add(cookie);
            }
            return matching;
        }
    }).build();

    private boolean loggedIn;
    private long userId;
    private Response lastResponse;

    /**
     * Logs in with a login request (credentials or a Facebook token); the session cookie stays in the client.
     */
    public InstagramLoginResult login(InstagramRequest<InstagramLoginResult> loginRequest) throws IOException {
        InstagramLoginResult result = sendRequest(loginRequest);
        // Status ok, ignoring case, sets loggedIn; any other status sets it false, even after an
        // earlier success, while userId keeps its old value.
        loggedIn = "ok".equalsIgnoreCase(result.getStatus());
        if (loggedIn) {
            userId = result.getLogged_in_user().getPk();
        }
        return result;
    }

    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        // Binds the request to this session before it runs.
        request.setApi(this);
        return request.execute();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public long getUserId() {
        return userId;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void setLastResponse(Response lastResponse) {
        this.lastResponse = lastResponse;
    }
}
