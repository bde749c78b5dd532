// Stand-in for Facebook Login's CallbackManager: the stand-in login never answers through activity results.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false here; the SDK's manager dispatches results to callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
