package com.brararen.deeme;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.brararen.deeme.comments.mqtt.client.ConnectionService;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.LogInUtils;
import com.google.gson.JsonParser;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import retrofit.RetrofitError;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests. Starts the replacement backend (stubs/server) on the ports that surefire's deeme.api and
 * deeme.broker properties name, with a fresh store from the given seed, and stops it when the
 * test JVM exits. Each test class runs in its own JVM, so each gets its own store.
 */
public final class TestHost {

    private static Process process;

    private TestHost() {
    }

    public static synchronized void start() {
        start("stubs/server/seed.json");
    }

    public static synchronized void start(String seed) {
        stop();
        try {
            int http = URI.create(System.getProperty("deeme.api")).getPort();
            int mqtt = URI.create(System.getProperty("deeme.broker")).getPort();
            File data = Files.createTempDirectory("deeme-server").toFile();
            process = new ProcessBuilder("node", "stubs/server/server.js", "--http", "" + http,
                    "--mqtt", "" + mqtt, "--data", data.getPath(), "--seed", seed)
                    .redirectErrorStream(true)
                    .redirectOutput(new File(data, "server.log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(TestHost::stop));
            long deadline = System.currentTimeMillis() + 20000;
            while (!(listens(http) && listens(mqtt))) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("server did not start: "
                            + new String(Files.readAllBytes(new File(data, "server.log").toPath())));
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
            process = null;
        }
    }

    /**
     * Runs the main looper, as Android would, until the condition holds: network replies arrive on
     * other threads and are handed to the main thread.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Clicks as a user does: ButterKnife drops a click that comes before the main looper has run
     * since the previous one.
     */
    public static void click(android.view.View view) {
        assertTrue(view.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Hands the app the binders of its bound services, as Android would once they are created:
     * Paho's MqttService and ConnectionService (which reads the account: call it after logging in).
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(MqttService.class, ConnectionService.class)) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.setupService(type).onBind(intent));
        }
    }

    /**
     * Logs the user in as LoginFragment does: LogInUtils.login, then the user is kept in the
     * preferences.
     */
    public static User logIn(String identifier, String password) {
        final User[] user = new User[1];
        LogInUtils.login(identifier, password, new LogInUtils.LogInListener() {
            @Override
            public void onLogInSuccess(User currentUser) {
                LogInUtils.initUser(RuntimeEnvironment.getApplication(), currentUser);
                user[0] = currentUser;
            }

            @Override
            public void onLogInFailure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        await(() -> user[0] != null);
        return user[0];
    }

    /**
     * An access token for a seed user (password grant), to act on the backend as that user.
     */
    public static String token(String user, String password) {
        return new JsonParser().parse(api(null, "POST", "oauth/v2/token", "{\"grant_type\":\"password\","
                + "\"client_id\":\"YOUR_CLIENT_ID\",\"client_secret\":\"YOUR_CLIENT_SECRET\",\"username\":\""
                + user + "\",\"password\":\"" + password + "\"}"))
                .getAsJsonObject().get("access_token").getAsString();
    }

    /**
     * Calls the backend with the token (or none) for what the test needs done or read on the other
     * side: a friend request, a like, the push outbox. Returns the reply's body.
     */
    public static String api(String token, String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("deeme.api") + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes("UTF-8"));
            }
            assertTrue(path + " answered " + c.getResponseCode(), c.getResponseCode() < 300);
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listens(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
