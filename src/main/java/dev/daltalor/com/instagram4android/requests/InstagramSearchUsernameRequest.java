/*
 * Looks up one user by name with a GET whose path carries the name, and binds the answer into
 * InstagramSearchUsernameResult.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.InstagramSearchUsernameResult;

public class InstagramSearchUsernameRequest extends InstagramGetRequest<InstagramSearchUsernameResult> {

    private final String username;

    public InstagramSearchUsernameRequest(String username) {
        super(InstagramSearchUsernameResult.class);
        this.username = username;
    }

    @Override
    public String getUrl() {
        // For carol the path becomes users/carol/usernameinfo/.
        return "users/" + username + "/usernameinfo/";
    }
}
