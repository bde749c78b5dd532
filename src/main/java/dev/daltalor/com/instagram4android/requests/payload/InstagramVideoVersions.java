/*
 * Holds a url string in a public field, also returned by getUrl.
 */
package dev.daltalor.com.instagram4android.requests.payload;

public class InstagramVideoVersions {

    public String url;

    public String getUrl() {
        return url;
    }
}
