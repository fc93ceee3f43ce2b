package com.brararen.deeme;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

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
     * Logs a seed user in through the app's own LogInUtils, as LoginFragment does, then syncs the
     * settings as SplashActivity does, and waits for both to be stored.
     */
    public static void logIn(final String username, String password) {
        final android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        com.brararen.deeme.tools.network.AuthenticationManager.getInstance().init(context);
        com.brararen.deeme.tools.network.LogInUtils.login(username, password,
                new com.brararen.deeme.tools.network.LogInUtils.LogInListener() {
                    @Override
                    public void onLogInSuccess(com.brararen.deeme.models.User user) {
                        com.brararen.deeme.tools.network.LogInUtils.initUser(context, user);
                        com.brararen.deeme.tools.DataManager.getInstance().syncData();
                    }

                    @Override
                    public void onLogInFailure(retrofit.RetrofitError error) {
                        throw error;
                    }
                });
        context.getSharedPreferences("com.brararen.deeme", 0).edit().remove("topFriendsCount").apply();
        await(() -> username.equalsIgnoreCase(com.brararen.deeme.tools.PreferenceUtils.getString(context, "username"))
                && context.getSharedPreferences("com.brararen.deeme", 0).contains("topFriendsCount"));
    }

    /**
     * The host's part in binding: BaseActivity binds ConnectionService once logged in, and that
     * binds Paho's MqttService; each gets the binder of a service the host created.
     */
    public static void serveBoundServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = new android.content.Intent();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, org.eclipse.paho.android.service.MqttService.class),
                org.robolectric.Robolectric.setupService(org.eclipse.paho.android.service.MqttService.class).onBind(intent));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.brararen.deeme.comments.mqtt.client.ConnectionService.class),
                org.robolectric.Robolectric.setupService(com.brararen.deeme.comments.mqtt.client.ConnectionService.class).onBind(intent));
    }

    private static boolean listens(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
