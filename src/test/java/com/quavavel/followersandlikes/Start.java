/*
 * Runs the app's splash screen under Robolectric against the servers from stubs/ and prints its
 * visible text, so the app can be tried without a device. The servers start once for the class and
 * are stopped after it. launch builds ActivitySplash and hands its window's root view to print,
 * which walks the view tree.
 */
package com.quavavel.followersandlikes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavel.followersandlikes.activities.ActivitySplash;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the stand-ins from stubs/ serve, ActivitySplash runs under Robolectric, its screen is printed. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void startStubs() throws Exception {
        Stubs.start();
        System.out.println("Instagram stand-in at " + Stubs.instagramUrl + ", backend stand-in at " + Stubs.backendUrl);
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    @Test
    public void launch() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        print(splash.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, so only text a user could see is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as buttons and edit fields are printed too, each labelled with
        // its class name.
        if (view instanceof TextView) System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
