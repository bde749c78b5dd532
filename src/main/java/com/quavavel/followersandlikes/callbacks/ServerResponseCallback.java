/*
 * Tells a listener whether the server accepted submitted data, as one boolean.
 */
package com.quavavel.followersandlikes.callbacks;

public interface ServerResponseCallback {

    //This will be to get the OK from the server and make sure data was submitted successfully
    void onServerResponse(boolean dataSubmitted);
}
