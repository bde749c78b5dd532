package com.quavavel.followersandlikes.models;

public class Post implements Comparable{

    private String thumbnailUrl, mediaId;
    private int likeCount;
    private long takenAt;
    private boolean selected;

    public int compareByTakenAt(Post post){

        if(takenAt > post.takenAt){

            return 1;
        }else if(takenAt < post.takenAt){

            return -1;
        }else{

            return 0;
        }

    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setTakenAt(long takenAt) {
        this.takenAt = takenAt;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public long getTakenAt() {
        return takenAt;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    @Override
    public int compareTo(Object o) {

        return compareByTakenAt((Post) o);
    }
}
