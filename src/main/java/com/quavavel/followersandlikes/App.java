/*
 * Application subclass that, on start, opens the private shared preferences into a static field
 * for app-wide use, then creates a ServerConnector whose setup result is only logged.
 */
package com.quavavel.followersandlikes;

import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.quavavel.followersandlikes.classes.api.ServerConnector;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

public class App extends MultiDexApplication {
    /**
     * Null until onCreate assigns it.
     */
    public static SharedPreferences preferences;
    public static int counter =0;
    @Override
    public void onCreate() {
         super.onCreate();
        preferences = getSharedPreferences(InstagramHelper.prefsName, MODE_PRIVATE);
        new ServerConnector(App::logSetupState);

    }

    private static void logSetupState(boolean state){
        InstagramHelper.logMessage("Setup ----> " + state);
    }


}
