/*
 * Checks app start against stub services started once for the whole class. A started app logs the
 * backend's setup answer, and a ServerConnector aimed at an unanswering address reports false to
 * its callback.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertTrue;

import com.quavavel.followersandlikes.classes.api.ServerConnector;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startStubs() throws Exception {
        // Starts the stubs once for all tests and stops them after the last one.
        Stubs.start();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    @Test
    public void startLogsTheBackendsSetupAnswer() throws Exception {
        Stubs.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> "Setup ----> true".equals(log.msg)));
    }

    @Test
    public void setupCheckFailsWhenTheBackendDoesNotAnswer() throws Exception {
        // Points the backend at an address the test expects no answer from.
        InstagramHelper.baseUrl = "http://127.0.0.1:9/";
        // The callback may run off the test thread, so the answer sits in an AtomicReference, and
        // null means no answer yet.
        AtomicReference<Boolean> answer = new AtomicReference<>();
        new ServerConnector(answer::set);
        Stubs.await(() -> answer.get() != null);
        assertTrue(!answer.get());
        // Restores the stub backend for tests that run later.
        InstagramHelper.baseUrl = Stubs.backendUrl;
    }
}
