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
     * Logs the user in through the app's own log-in code, and stores the user as the log-in
     * screen does on success.
     */
    public static void logIn(String identifier, String password) {
        final android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        final com.brararen.deeme.models.User[] user = {null};
        com.brararen.deeme.tools.network.AuthenticationManager.getInstance().init(context);
        com.brararen.deeme.tools.network.LogInUtils.login(identifier, password,
                new com.brararen.deeme.tools.network.LogInUtils.LogInListener() {
                    @Override
                    public void onLogInSuccess(com.brararen.deeme.models.User currentUser) {
                        com.brararen.deeme.tools.network.LogInUtils.initUser(context, currentUser);
                        user[0] = currentUser;
                    }

                    @Override
                    public void onLogInFailure(retrofit.RetrofitError error) {
                        throw new AssertionError(error);
                    }
                });
        await(() -> user[0] != null);
    }

    /**
     * Binds as the host does once logged in: creates the app's bound services (the MQTT
     * connection and Paho's MQTT service) and hands their binders to bindService.
     */
    public static void bindServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Class<? extends android.app.Service> type : java.util.Arrays.asList(
                org.eclipse.paho.android.service.MqttService.class,
                com.brararen.deeme.comments.mqtt.client.ConnectionService.class)) {
            android.app.Service service = org.robolectric.Robolectric.buildService(type).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(app, type), service.onBind(new android.content.Intent(app, type)));
        }
    }

    /**
     * Calls the backend as another device of the given user would (password grant, then the
     * request) and returns the reply's body.
     */
    public static String call(String username, String password, String method, String path, String json) {
        try {
            java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
            String api = System.getProperty("deeme.api").replaceAll("/$", "");
            String form = "grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&username="
                    + username + "&password=" + password;
            String token = new com.google.gson.JsonParser().parse(client.send(java.net.http.HttpRequest.newBuilder(
                    URI.create(api + "/oauth/v2/token")).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString(form)).build(),
                    java.net.http.HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().get("access_token").getAsString();
            return client.send(java.net.http.HttpRequest.newBuilder(URI.create(api + path))
                    .header("Authorization", "Bearer " + token).header("Content-Type", "application/json")
                    .method(method, json == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                            : java.net.http.HttpRequest.BodyPublishers.ofString(json)).build(),
                    java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException | InterruptedException e) {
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
