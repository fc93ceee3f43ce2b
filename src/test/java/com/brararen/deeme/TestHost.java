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

    /**
     * env: pairs of names and values for the server's environment, e.g. "TOKEN_TTL", "2".
     */
    public static synchronized void start(String seed, String... env) {
        stop();
        try {
            int http = URI.create(System.getProperty("deeme.api")).getPort();
            int mqtt = URI.create(System.getProperty("deeme.broker")).getPort();
            File data = Files.createTempDirectory("deeme-server").toFile();
            ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js", "--http", "" + http,
                    "--mqtt", "" + mqtt, "--data", data.getPath(), "--seed", seed)
                    .redirectErrorStream(true)
                    .redirectOutput(new File(data, "server.log"));
            for (int i = 0; i < env.length; i += 2) {
                builder.environment().put(env[i], env[i + 1]);
            }
            process = builder.start();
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
        long deadline = System.currentTimeMillis() + 30000;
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
     * The bytes that a share hands to the app that receives it. The chooser first goes through
     * the checks that a device runs on an intent that leaves the app, where a file Uri throws for
     * an app that targets N or later; the stream is then read as that app reads it.
     */
    public static byte[] shared(android.content.Intent chooser) throws IOException {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.os.StrictMode.VmPolicy policy = android.os.StrictMode.getVmPolicy();
        android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            android.content.Intent leaving = new android.content.Intent(chooser);
            leaving.migrateExtraStreamToClipData(app);
            leaving.prepareToLeaveProcess(app);
        } finally {
            android.os.StrictMode.setVmPolicy(policy);
        }
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        try (java.io.InputStream in = app.getContentResolver().openInputStream((android.net.Uri) share.getParcelableExtra(android.content.Intent.EXTRA_STREAM))) {
            return in.readAllBytes();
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
     * Waits until the activity has started another one, checks its class and starts it as Android
     * would, with the intent it was given.
     */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The host's part in binding, once an account is stored: creates the app's bound services as
     * Android does on the first bind (Paho's MqttService before the ConnectionService that binds
     * it, which MqttAndroidClient also starts) and hands their binders to bindService.
     */
    public static com.brararen.deeme.comments.mqtt.client.ConnectionService hostBoundServices() {
        bindable(org.eclipse.paho.android.service.MqttService.class).onStartCommand(null, 0, 1);
        return bindable(com.brararen.deeme.comments.mqtt.client.ConnectionService.class);
    }

    /**
     * Logs in through the app's LogInUtils and keeps the account as the log-in screen does, then
     * syncs the settings as the splash does.
     */
    public static com.brararen.deeme.models.User logIn(String username, String password) {
        // Each test is a new start of the app, in new folders, but FileProvider keeps the folders
        // that it first read in a static cache.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        final com.brararen.deeme.models.User[] user = {null};
        com.brararen.deeme.tools.network.LogInUtils.login(username, password,
                new com.brararen.deeme.tools.network.LogInUtils.LogInListener() {
                    @Override
                    public void onLogInSuccess(com.brararen.deeme.models.User currentUser) {
                        user[0] = currentUser;
                    }

                    @Override
                    public void onLogInFailure(retrofit.RetrofitError error) {
                        throw error;
                    }
                });
        await(() -> user[0] != null);
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        com.brararen.deeme.tools.network.LogInUtils.initUser(context, user[0]);
        com.brararen.deeme.tools.DataManager.getInstance().syncData();
        await(() -> context.getSharedPreferences("com.brararen.deeme", 0).contains("topFriendsCount"));
        return user[0];
    }

    /**
     * Logs in, hands the bound services to the screens that bind them, and opens the home screen on
     * the given tab (MainActivityFragment's pages: 0 inbox, 1 broadcasts, 2 notifications, 3
     * explore, 4 profile).
     */
    public static com.brararen.deeme.activities.MainActivity home(String username, String password, int tab) {
        logIn(username, password);
        hostBoundServices();
        return org.robolectric.Robolectric.buildActivity(com.brararen.deeme.activities.MainActivity.class,
                new android.content.Intent().putExtra("active_fragment", tab)).setup().get();
    }

    /**
     * An access token for a seed user (password grant), to act on the backend as that user.
     */
    public static String token(String user, String password) {
        return json(api(null, "POST", "oauth/v2/token", "{\"grant_type\":\"password\","
                + "\"client_id\":\"YOUR_CLIENT_ID\",\"client_secret\":\"YOUR_CLIENT_SECRET\",\"username\":\""
                + user + "\",\"password\":\"" + password + "\"}")).get("access_token").getAsString();
    }

    /**
     * The id of the user's profile, as the backend gives it to the holder of the token.
     */
    public static String userId(String token, String username) {
        return profile(token, username).get("id").getAsString();
    }

    /**
     * The user's profile as the backend gives it to the holder of the token.
     */
    public static com.google.gson.JsonObject profile(String token, String username) {
        return json(api(token, "GET", "api/v1/profiles/" + username, null));
    }

    /**
     * The id of the first item, the newest, of a list that the backend gives the holder of the token.
     */
    public static String firstId(String token, String path) {
        return json(api(token, "GET", path, null)).getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();
    }

    /**
     * The holder of the token, the user with the first id, asks the user with the second id to be
     * friends, or accepts that user's request.
     */
    public static void befriend(String token, Object userId, Object friendId) {
        api(token, "POST", "api/v1/profiles/" + userId + "/friends", "{\"friend\":\"" + friendId + "\"}");
    }

    /**
     * The user sends a post, with the profile picture that is the user's own media on the backend, to
     * the recipients, given as the request's JSON members (such as "friends":["id"]). Returns the
     * backend's answer: the new posts' ids by recipient.
     */
    public static com.google.gson.JsonObject post(String token, String username, String recipients) {
        String media = profile(token, username).get("profileImageUri").getAsString().replaceAll(".*/(.*)\\..*", "$1");
        return json(api(token, "POST", "api/v1/posts", "{\"media\":\"" + media + "\"," + recipients + "}"));
    }

    private static com.google.gson.JsonObject json(String body) {
        return new com.google.gson.JsonParser().parse(body).getAsJsonObject();
    }

    /**
     * Calls the backend with the token (or none) for what the test needs done or read on the other
     * side: a friend request, a like, the push outbox. Returns the reply's body.
     */
    public static String api(String token, String method, String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("deeme.api") + path).openConnection();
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
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The texts of the view and of every text view inside it, as a user reads them on screen.
     */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Does the host's part for a bound service: creates the service and hands its binder to
     * whoever binds to it, as Android would.
     */
    private static <T extends android.app.Service> T bindable(Class<T> type) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = new android.content.Intent(app, type);
        T service = org.robolectric.Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, type),
                service.onBind(intent));
        return service;
    }

    /**
     * The host's part in a Facebook log-in: Facebook's login screen, which the activity has
     * started for a result, finishes with a token for the user and the permissions that the app
     * asks, in the result that the SDK's LoginManager reads.
     */
    public static void facebookLogsIn(android.app.Activity from, String token, String userId) throws Exception {
        android.content.Intent started = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(com.facebook.FacebookActivity.class.getName(), started.getComponent().getClassName());
        android.os.Parcelable request = started.getParcelableExtra("request");
        com.facebook.AccessToken accessToken = new com.facebook.AccessToken(token, com.facebook.FacebookSdk.getApplicationId(),
                userId, com.brararen.deeme.tools.Config.permissions, null, null, null, null);
        java.lang.reflect.Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), com.facebook.AccessToken.class);
        result.setAccessible(true);
        shadowOf(from).receiveResult(started, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra(
                "com.facebook.LoginFragment:Result", (android.os.Parcelable) result.invoke(null, request, accessToken)));
    }

    /**
     * A content provider of the host's (the gallery, the contacts) that holds nothing; a test
     * overrides what the app asks of it and registers it for the provider's authority.
     */
    public abstract static class Provider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
                                             String order) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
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
