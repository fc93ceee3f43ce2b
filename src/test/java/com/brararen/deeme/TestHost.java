package com.brararen.deeme;

import android.app.Application;
import android.content.Intent;

import com.brararen.deeme.comments.mqtt.client.ConnectionService;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.LogInUtils;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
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
    private static ProcessBuilder command;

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
            command = new ProcessBuilder("node", "stubs/server/server.js", "--http", "" + http,
                    "--mqtt", "" + mqtt, "--data", data.getPath(), "--seed", seed)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(data, "server.log")));
            Runtime.getRuntime().addShutdownHook(new Thread(TestHost::stop));
            restart();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the backend and starts it again on the same store, as a server that was out of reach
     * comes back.
     */
    public static synchronized void restart() {
        stop();
        try {
            int http = URI.create(System.getProperty("deeme.api")).getPort();
            int mqtt = URI.create(System.getProperty("deeme.broker")).getPort();
            File log = command.redirectOutput().file();
            process = command.start();
            long deadline = System.currentTimeMillis() + 20000;
            while (!(listens(http) && listens(mqtt))) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("server did not start: "
                            + new String(Files.readAllBytes(log.toPath())));
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Restarts the backend so that the access tokens it hands out from then on last that long. */
    public static synchronized void expireTokensAfter(int seconds) {
        command.environment().put("TOKEN_TTL", "" + seconds);
        restart();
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
     * Logs in through the app's own login and keeps the user, as LoginFragment does on success.
     */
    public static User logIn(String username, String password) {
        final User[] user = new User[1];
        LogInUtils.login(username, password, new LogInUtils.LogInListener() {
            @Override
            public void onLogInSuccess(User currentUser) {
                user[0] = currentUser;
            }

            @Override
            public void onLogInFailure(RetrofitError error) {
                throw error;
            }
        });
        await(() -> user[0] != null);
        LogInUtils.initUser(RuntimeEnvironment.getApplication(), user[0]);
        return user[0];
    }

    /**
     * The host's part in binding the comment connection: Android creates a bound service and hands
     * its binder to whoever binds it. Paho's MqttService, which MqttAndroidClient binds, comes
     * first, since ConnectionService connects as it is created. Call it once logged in.
     */
    public static ConnectionService bindConnectionService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mqttIntent = new Intent(app, MqttService.class);
        MqttService mqtt = Robolectric.buildService(MqttService.class, mqttIntent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mqttIntent, mqttIntent.getComponent(), mqtt.onBind(mqttIntent));
        Intent intent = new Intent(app, ConnectionService.class);
        ConnectionService service = Robolectric.buildService(ConnectionService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    private static boolean listens(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
