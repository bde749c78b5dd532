/*
 * Shared harness for the Robolectric tests. It runs the Python servers under stubs/ as child
 * processes, points the app at them and clears the app's static login state. It also offers
 * helpers to wait on the main looper, log in, and call the servers directly. Subclasses get start
 * and stop around every test through @Before and @After, while other classes call them themselves.
 * All state is static, so only one pair of servers exists at a time, and start always destroys the
 * previous pair first.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.quavavel.followersandlikes.classes.InstagramLogin;
import com.quavavel.followersandlikes.classes.api.UserDataLoader;
import com.quavavel.followersandlikes.helpers.InstagramHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts the stand-in servers from stubs/ on free ports, points the app at them, and waits on the main looper. Test
 * classes that extend it get fresh servers and a logged-out app for each test.
 */
public class Stubs {
    /**
     * These are the running server processes, kept so stop can destroy them.
     */
    private static Process instagram, backend;
    public static String instagramUrl, backendUrl;

    @Before
    public void startStubs() throws Exception {
        start();
    }

    @After
    public void stopStubs() {
        stop();
    }

    /** Fresh servers and a logged-out app. */
    public static void start() throws Exception {
        // Destroys any servers left from an earlier start before launching new ones.
        stop();
        instagram = launch("stubs/instagram_server.py", "--accounts", "stubs/accounts.json");
        // Every user starts with 20 credits, the number all the tests' credit arithmetic begins
        // from.
        backend = launch("stubs/backend_server.py", "--credits", "20");
        instagramUrl = "http://127.0.0.1:" + port(instagram) + "/";
        backendUrl = "http://127.0.0.1:" + port(backend) + "/web/l4l/";
        // The Instagram addresses are passed as system properties, while the backend address goes
        // straight into InstagramHelper.baseUrl.
        System.setProperty("instagram.api", instagramUrl + "api/v1/");
        System.setProperty("instagram.web", instagramUrl + "p/");
        InstagramHelper.baseUrl = backendUrl;
        // These statics outlive a test, so they are cleared here, and every test starts logged out
        // with no following list and no credits.
        InstagramHelper.instagramClient = null;
        InstagramHelper.followingList = null;
        InstagramHelper.credits = 0;
        AccessToken.setCurrentAccessToken(null);
    }

    public static void stop() {
        if (instagram != null) instagram.destroy();
        if (backend != null) backend.destroy();
    }

    private static Process launch(String script, String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "python3";
        command[1] = script;
        command[2] = "--port";
        // Port 0 lets the server take any free port; it then reports the port it got on its first
        // output line.
        command[3] = "0";
        System.arraycopy(args, 0, command, 4, args.length);
        // Standard error is discarded, while standard output is kept for port to read.
        return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    private static String port(Process process) throws Exception {
        // The first line must read "listening on <port>"; for example, "listening on 8123" gives
        // "8123".
        return new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().replace("listening on ", "");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Condition condition) throws Exception {
        // Sets a ten-second deadline; once it passes, assertTrue fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs work that background threads have posted to the main looper, and the
            // short sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the condition holds runs any work posted along with the change that
        // made it true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own login and loads the user's data, as the hub does. */
    public static void login(String username) throws Exception {
        // This holds the callback's result, where null means no answer yet; that is why it is
        // reset to null before being reused.
        AtomicReference<Boolean> done = new AtomicReference<>();
        // Every account's password is its username followed by pw, as with alice and alicepw.
        new InstagramLogin(false, username, username + "pw", done::set);
        await(() -> done.get() != null);
        // A failed login fails the test here.
        assertTrue(done.get());
        done.set(null);
        new UserDataLoader(done::set);
        // Only the arrival of the user data answer is awaited, not its value.
        await(() -> done.get() != null);
    }

    /** Calls the backend stand-in directly (to arrange what other users did); fields are name, value pairs. */
    public static String backend(String call, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Fields come in name, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(backendUrl + call).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Returns the raw body, whatever the status code.
            return response.body().string();
        }
    }

    /** Reads from the Instagram stand-in in the app client's session. */
    public static String instagram(String path) throws Exception {
        Request request = new Request.Builder().url(instagramUrl + path).build();
        // Uses the logged-in app client's OkHttp client, so a login must have happened first or
        // instagramClient is null.
        try (Response response = InstagramHelper.instagramClient.getClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Places a follow order of a user for its own account, with the fields as FollowOrder sends them. */
    public static void orderFollows(String userPk, String username, int follows) throws Exception {
        // The user orders follows for itself with creditsToDiscount 0, so no credits are spent.
        backend("order_follow.php", "userPk", userPk, "toFollowPk", userPk, "username", username,
                "profilePicUrl", instagramUrl + "media/u" + userPk + ".png", "followsToAssign", String.valueOf(follows), "creditsToDiscount", "0", "key", "k");
    }

    /** Promotes a media of a user on the backend, as PostPublisher sends it. */
    public static void promote(String userPk, String postId, int likes) throws Exception {
        // useCredits equals likes, so the poster pays one credit per like. dateAdded is the fixed
        // time that OwnPostsTest expects to see formatted.
        backend("publish_post.php", "postId", postId, "userPk", userPk, "likesToAssign", String.valueOf(likes),
                "useCredits", String.valueOf(likes), "key", "k", "previewUrl", instagramUrl + "media/" + postId + ".jpg",
                "dateAdded", "1700000000000");
    }
}
