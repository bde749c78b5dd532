/*
 * Holds the user fields shared by summaries and full records. The public fields carry the JSON key
 * names so Jackson binds them, and username is the only field with a setter.
 */
package dev.daltalor.com.instagram4android.requests.payload;

public class InstagramUserSummary {

    public long pk;
    public String username;
    public String profile_pic_url;
    public boolean is_private;

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }
}
