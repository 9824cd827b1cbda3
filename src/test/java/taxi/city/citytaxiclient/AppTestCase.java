/*
 * Base for the app's Robolectric tests. Before each test it ensures a node server process is
 * running and clears the app's static singletons. The server's output is collected line by line
 * into serverLog, which waitFor polls while advancing the main looper so that Retrofit callbacks
 * can run. Helpers sign in through the UI, call the server over HTTP as another party, and freeze
 * the server so an answer arrives only after a screen is gone.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.networking.RestClient;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server), started once a run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Base URL used by http(); tokenOf and the test seeding go straight here rather than through
     * the app's adapters.
     */
    static final String SERVER = "http://127.0.0.1:8765";
    /**
     * Filled by the reader thread and read by tests to see which requests the server has logged.
     * Writes and waitFor's checks hold its monitor.
     */
    static final List<String> serverLog = new ArrayList<>();
    /**
     * Null until the first test starts it, then kept for the rest of the JVM run.
     */
    private static Process server;

    @Before
    public void startServerAndResetApp() throws Exception {
        startServer();
        // One process holds one Application on a device; here each test has its own.
        ReflectionHelpers.setStaticField(GlobalSingleton.class, "instance", null);
        // Clearing the cached adapters makes RestClient build them again under this test's
        // Application.
        ReflectionHelpers.setStaticField(RestClient.class, "restAdapter", null);
        ReflectionHelpers.setStaticField(RestClient.class, "geoCodingAdapter", null);
    }

    /**
     * The synchronized null check starts the server at most once per JVM. Later tests reuse the
     * same process and whatever data it holds.
     */
    private static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        server = new ProcessBuilder("node", "server.js").directory(new File("stubs/server"))
                .redirectErrorStream(true).start();
        // Nothing else stops the node process, so the hook ends it when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // Reads until the stream closes; an exception only ends the reading.
        new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    synchronized (serverLog) {
                        serverLog.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        // Blocks until the server prints "listening", or fails after waitFor's 15-second limit.
        waitFor(() -> serverLog.toString().contains("listening"));
    }

    /** Runs the main looper until the condition holds; Retrofit answers on it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each wait gets 15 seconds before it fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Only the main thread may idle the main looper; called from another thread, the loop
            // just polls.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Advancing the paused main looper by 20 ms runs the callbacks queued on it,
                // including Retrofit's answers.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            synchronized (serverLog) {
                // The condition runs under the serverLog lock, so a check that reads the log never
                // sees a line half added.
                if (condition.call()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop with the whole log in the message.
                fail("timed out; server log: " + serverLog);
            }
            Thread.sleep(20);
        }
    }

    /** Opens the screen and leaves it while the server holds back its answer to the logged request. */
    static void leaveBeforeAnswer(Class<? extends Activity> screen, String request) throws Exception {
        // Only log lines after this index count, so an identical earlier request cannot end the
        // wait.
        int n = serverLog.size();
        // SIGSTOP freezes the server, so the screen's request stays unanswered through the whole
        // lifecycle below.
        signalServer("STOP");
        try {
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        } finally {
            // CONT runs in finally so the server resumes even if the lifecycle throws; otherwise
            // every later wait would time out.
            signalServer("CONT");
        }
        // Once the request shows in the log, the extra 300 ms of looper time lets the late
        // callback reach the destroyed screen while the test is still running.
        waitFor(() -> serverLog.subList(n, serverLog.size()).toString().contains(request));
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void signalServer(String signal) throws Exception {
        // Relies on a kill command on the PATH and the running server's process id.
        new ProcessBuilder("kill", "-" + signal, String.valueOf(server.pid())).start().waitFor();
    }

    /** Signs in through the sign-in screen, as a user does, and returns the main screen's intent. */
    static Intent signIn(String phone, String password) throws Exception {
        // setupActivity takes the screen to resumed, so the fields exist before they are filled.
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        // Waits for the login screen to finish, which marks the end of sign-in.
        waitFor(login::isFinishing);
        // The intent the login screen started, or null if it started none.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The token that the server gives on signing in (e.g. the seeded driver's). */
    static String tokenOf(String phone, String password) throws Exception {
        // Phone and password go into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        String body = "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}";
        return new JSONObject(http("POST", "/api/v1/login/", null, body)).getString("token");
    }

    /** A call to the server as another party (a driver) makes it; returns the body. */
    static String http(String method, String path, String token, String json) throws Exception {
        // A null json means no body, as a GET requires.
        Request.Builder request = new Request.Builder().url(SERVER + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            // Signs the call as the token's owner.
            request.header("Authorization", "Token " + token);
        }
        // Runs synchronously on the calling thread and returns the body whatever the HTTP status.
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }
}
