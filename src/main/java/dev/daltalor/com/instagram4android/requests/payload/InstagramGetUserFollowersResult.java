/*
 * Holds one page of a user's followers. next_max_id carries the paging value the answer returns
 * with that page.
 */
package dev.daltalor.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramGetUserFollowersResult extends StatusResult {

    public List<InstagramUserSummary> users;
    public String next_max_id;

    public List<InstagramUserSummary> getUsers() {
        return users;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
