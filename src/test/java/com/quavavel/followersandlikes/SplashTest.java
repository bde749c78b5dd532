/*
 * Robolectric tests of ActivitySplash's policy checkbox and policy link. No servers are needed, so
 * the class does not extend Stubs.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavavel.followersandlikes.activities.ActivityPolicyDialog;
import com.quavavel.followersandlikes.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void thePolicyBoxStaysCheckedAcrossRestarts() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ((CheckBox) splash.findViewById(R.id.cb_policy)).setChecked(true);
        ActivitySplash again = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_policy)).isChecked());
    }

    @Test
    public void thePolicyLinkOpensTheBundledPolicy() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        TextView link = splash.findViewById(R.id.tv_policy);
        Spanned text = (Spanned) link.getText();
        // Clicks the first clickable span of the link text directly, as a tap on that range would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);

        // Robolectric records the started intent instead of running it, so the test resolves it by
        // hand to check that it targets ActivityPolicyDialog.
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityPolicyDialog.class.getName(),
                view.resolveActivity(splash.getPackageManager()).getClassName());
        assertTrue(view.getDataString().contains("policy"));
        // Started with that intent, the dialog activity shows this loading message.
        Robolectric.buildActivity(ActivityPolicyDialog.class, view).setup();
        assertEquals("loading privacy policy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Throws if privacypolicy.html is not among the app's assets.
        RuntimeEnvironment.getApplication().getAssets().open("privacypolicy.html").close();
    }
}
