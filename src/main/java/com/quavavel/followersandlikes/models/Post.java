/*
 * Holds one post: its id, preview image URL, like count, taken-at time and an active flag. Posts
 * sort by takenAt in ascending order, because compareTo delegates to compareByTakenAt.
 */
package com.quavavel.followersandlikes.models;

public class Post implements Comparable<Post>{

    private String postId, previewUrl;
    private int likeCount;
    private long takenAt;
    private boolean active;

    /**
     * Uses explicit comparisons rather than subtracting two longs, so the result never overflows
     * an int; e.g. takenAt 5 against 9 returns -1.
     */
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

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public long getTakenAt() {
        return takenAt;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getPostId() {
        return postId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    /**
     * postId is ignored, so two different posts with the same takenAt compare as 0, and a sorted
     * set would keep only one of them.
     */
    @Override
    public int compareTo(Post o) {

        return compareByTakenAt(o);
    }
}
