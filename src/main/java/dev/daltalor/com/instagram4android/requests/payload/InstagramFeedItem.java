/*
 * Maps one media entry of a feed answer. The public fields carry the JSON key names, so Jackson
 * fills them directly, and a carousel nests further entries of this same type.
 */
package dev.daltalor.com.instagram4android.requests.payload;

import java.util.List;

// media_type: 1 = image, 2 = video, 8 = carousel, whose carousel_media are items of their own
public class InstagramFeedItem {

    public long pk;
    public int media_type;
    /**
     * Lists the image sizes offered for this entry.
     */
    public InstagramImageVersions2 image_versions2;
    /**
     * Stays null when the answer carries no video versions.
     */
    public List<InstagramVideoVersions> video_versions;
    public List<InstagramFeedItem> carousel_media;

    public long getPk() {
        return pk;
    }

    public int getMedia_type() {
        return media_type;
    }

    public InstagramImageVersions2 getImage_versions2() {
        return image_versions2;
    }

    public List<InstagramVideoVersions> getVideo_versions() {
        return video_versions;
    }

    public List<InstagramFeedItem> getCarousel_media() {
        return carousel_media;
    }
}
