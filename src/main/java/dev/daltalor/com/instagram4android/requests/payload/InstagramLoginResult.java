/*
 * Answer of a login: the status fields plus the logged-in user.
 */
package dev.daltalor.com.instagram4android.requests.payload;

public class InstagramLoginResult extends StatusResult {

    public InstagramUser logged_in_user;

    public InstagramUser getLogged_in_user() {
        return logged_in_user;
    }
}
