/*
 * Answer of a username lookup: the status plus the found user.
 */
package dev.daltalor.com.instagram4android.requests.payload;

public class InstagramSearchUsernameResult extends StatusResult {

    public InstagramUser user;

    public InstagramUser getUser() {
        return user;
    }
}
