/*
 * Robolectric tests of two helpers: InstagramHelper's SHA-256 hex key and FollowingFetcher's paged
 * reading of the following list. Only the fetcher test needs the servers, and since the class does
 * not extend Stubs, it starts and stops them itself.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;

import com.quavavel.followersandlikes.classes.api.FollowingFetcher;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import dev.daltalor.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void theRequestKeyIsTheHexOfTheSha256() {
        // This is the well-known SHA-256 digest of abc in lowercase hex; lastHash must equal the
        // last digest computed.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", InstagramHelper.sha256Hex("abc"));
        assertEquals(InstagramHelper.lastHash, InstagramHelper.sha256Hex("abc"));
    }

    @Test
    public void theFollowingListIsReadPageByPage() throws Exception {
        Stubs.start();
        try {
            Stubs.login("alice");
            List<String> names = new ArrayList<>();
            new FollowingFetcher(users -> {
                for (InstagramUserSummary user : users) names.add(user.getUsername());
            });
            // The names are compared right after the first callback, so by then the fetcher must
            // have handed over every page's users.
            Stubs.await(() -> !names.isEmpty());
            assertEquals("[bob, carol, dave, erin]", names.toString());
        } finally {
            Stubs.stop();
        }
    }
}
