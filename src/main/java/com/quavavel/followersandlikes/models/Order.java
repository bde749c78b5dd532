/*
 * Holds one follow order: the target account's pk, its username and picture URL, how many follows
 * are asked for, and whether the order is active. Fields are filled through setters and read
 * through getters, with no validation, so any of them may be left at its default of zero, null or
 * false.
 */
package com.quavavel.followersandlikes.models;

public class Order {

    //Entity that defines the follows order.

    private int followsToAssign;
    private long targetPk;
    private String username;
    private String profilePicUrl;
    private boolean active;

    public void setFollowsToAssign(int followsToAssign) {
        this.followsToAssign = followsToAssign;
    }

    public void setTargetPk(long targetPk) {
        this.targetPk = targetPk;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive(){

        return active;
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
