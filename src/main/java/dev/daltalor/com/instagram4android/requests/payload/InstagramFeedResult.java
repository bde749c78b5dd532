/*
 * Wraps a feed answer: its media items plus the inherited status and message.
 */
package dev.daltalor.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramFeedResult extends StatusResult {

    public List<InstagramFeedItem> items;

    public List<InstagramFeedItem> getItems() {
        return items;
    }
}
