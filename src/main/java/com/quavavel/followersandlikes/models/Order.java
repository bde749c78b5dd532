package com.quavavel.followersandlikes.models;

public class Order {

    //Entity that defines the follows order.

    private int followsToAssign;
    private long targetPk;
    private String username;
    private String profilePicUrl;
    private boolean completed;

    public void setFollowsToAssign(int followsToAssign) {
        this.followsToAssign = followsToAssign;
    }

    public void setTargetPk(long targetPk) {
        this.targetPk = targetPk;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted(){

        return completed;
    }

    public int getFollowsToAssign() {
        return followsToAssign;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public long getTargetPk() {
        return targetPk;
    }
}
