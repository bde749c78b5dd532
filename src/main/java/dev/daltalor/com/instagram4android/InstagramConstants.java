/*
 * Holds the fixed User-Agent header text and the API base address; the address is read from the
 * instagram.api JVM system property on each call and falls back to the built-in default.
 */
package dev.daltalor.com.instagram4android;

public class InstagramConstants {

    public static final String USER_AGENT = "Instagram 10.26.0 Android (24/7.0; 480dpi; 1080x1920; unknown; generic; generic; qcom; en_US)";

    // The instagram.api setting points the client at another address (a stand-in) than Instagram's own
    public static String apiUrl() {
        return System.getProperty("instagram.api", "https://i.instagram.com/api/v1/");
    }
}
