/*
 * Full user record: the summary fields plus an accessor for is_private.
 */
package dev.daltalor.com.instagram4android.requests.payload;

public class InstagramUser extends InstagramUserSummary {

    public boolean is_private() {
        return is_private;
    }
}
