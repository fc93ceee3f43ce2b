/*
 * Robolectric tests of the push path from the backend to the screen, run against a test server
 * that TestHost starts once per class. logInAndRegister logs in, runs the splash screen and the
 * registration service it starts, and waits until the token is marked as sent. deliver then reads
 * the server's outbox for that token and replays the matching message as a RECEIVE broadcast,
 * followed by the listener service that broadcast starts. shown and tap read back the notification
 * that results and the intent that tapping it would launch.
 */
package com.brararen.deeme.notifications.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.activities.SplashActivity;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.post.pager.PostsPagerActivity;
import com.brararen.deeme.users.profile.UserProfileActivity;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drains the application's queue of started services, so every non-matching intent taken
     * before the match is lost to later calls. If the queue empties first, the test fails with an
     * AssertionError that names the class.
     */
    private static Intent startedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getName() + " not started");
    }

    /**
     * Logs Ann in and runs the splash step; the host runs the registration service it starts.
     * Returns the push token that the backend now holds for Ann.
     */
    private static String logInAndRegister() throws Exception {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The registration service is built from the intent the splash screen actually started,
        // and handleIntent runs its work synchronously on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, startedService(RegistrationIntentService.class))
                .create().handleIntent();
        // The token InstanceID gives for this sender id and the "GCM" scope is what the test later
        // uses to query the server's outbox.
        String token = InstanceID.getInstance(app()).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        // The private preferences flag gcm_token_sent turning true is the signal that registration
        // finished, so a push sent after this point can reach the token.
        TestHost.await(() -> app().getSharedPreferences("com.brararen.deeme", Context.MODE_PRIVATE)
                .getBoolean("gcm_token_sent", false));
        return token;
    }

    /**
     * Waits for the backend's push of the given type from the given author, then delivers it as the
     * push service would: a RECEIVE broadcast to GcmReceiver, whose service the host then runs.
     */
    private static void deliver(String token, String type, String author) {
        // The lambda below can only write to an effectively final holder, so a one-slot array
        // carries the match out of it. If several messages match, the last one in the outbox wins.
        JsonObject[] data = new JsonObject[1];
        TestHost.await(() -> {
            for (JsonElement message : new JsonParser().parse(TestHost.api(null, "GET", "test/outbox?token=" + token, null))
                    .getAsJsonArray()) {
                JsonObject d = message.getAsJsonObject().getAsJsonObject("data");
                if (type.equals(d.get("type").getAsString()) && author.equals(d.get("author").getAsString())) {
                    data[0] = d;
                }
            }
            return data[0] != null;
        });
        // The intent carries the RECEIVE action, the app's package as category and a "from"
        // sender. Each data field becomes a string extra, and getAsString throws if a field is a
        // JSON object or array.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("from", "YOUR_GCM_SENDER_ID");
        for (Map.Entry<String, JsonElement> field : data[0].entrySet()) {
            push.putExtra(field.getKey(), field.getValue().getAsString());
        }
        app().sendBroadcast(push);
        TestHost.await(() -> true);
        // The service is started with flags 0 and start id 1, and the test waits until it stops
        // itself, so its notification work has finished before the caller inspects anything.
        MessagesListenerService service = Robolectric.buildService(MessagesListenerService.class,
                startedService(MessagesListenerService.class)).create().startCommand(0, 1).get();
        TestHost.await(() -> shadowOf(service).isStoppedBySelf());
    }

    private static JsonObject profile(String user, String password) {
        return TestHost.profile(TestHost.token(user, password), user);
    }

    private static String id(String user, String password) {
        return profile(user, password).get("id").getAsString();
    }

    /**
     * The user sends Ann a post with his profile picture, which is his own media on the backend.
     */
    private static String post(String user, String password, String ann) {
        // Builds the JSON fragment "friends":["<ann>"] and returns the id the server gave the copy
        // addressed to that recipient, read from the friends object keyed by the recipient's id.
        return TestHost.post(TestHost.token(user, password), user, "\"friends\":[\"" + ann + "\"]")
                .getAsJsonObject("friends").get(ann).getAsString();
    }

    private static Notification shown() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for at least one notification, then returns the first one the shadow lists.
        TestHost.await(() -> shadowOf(manager).size() > 0);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent tap(Notification notification) {
        // When the PendingIntent holds a stack of activities, the last saved intent is the one
        // that opens on top, so that is the screen the tap shows.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void registersAndShowsAPushedFriendRequest() throws Exception {
        String token = logInAndRegister();
        // MainActivity opens with active_fragment 3, while the badge under test sits on the tab at
        // index 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("active_fragment", 3))
                .setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        View badge = tabs.getTabAt(2).getCustomView().findViewById(R.id.text_badge);
        String dee = id("dee", "secret4");
        TestHost.befriend(TestHost.token("dee", "secret4"), dee, id("ann", "secret1"));

        deliver(token, "friendship-requested", dee);
        Notification notification = shown();
        // The sound URI's last segment is parsed as a resource id, and its entry name must be
        // notification_sound. Opening the stream checks that the content resolver can resolve the
        // URI.
        assertEquals("notification_sound", app().getResources().getResourceEntryName(
                Integer.parseInt(notification.sound.getLastPathSegment())));
        app().getContentResolver().openInputStream(notification.sound).close();
        Intent tapped = tap(notification);
        assertEquals(UserProfileActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(UUID.fromString(dee), tapped.getSerializableExtra("com.brararen.deeme.extra.user_id"));
        TestHost.await(() -> badge.getVisibility() == View.VISIBLE);

        // Selecting the badge's tab must both hide the badge and bring the unseen count stored by
        // the notification data manager down to 0.
        tabs.getTabAt(2).select();
        TestHost.await(() -> badge.getVisibility() == View.GONE && ((BaseApplication) app()).getNotificationDataManager()
                .getUnseenNotificationsCount().toBlocking().single() == 0);
    }

    @Test
    public void skipsThePostOfTheOpenConversation() throws Exception {
        String token = logInAndRegister();
        String ann = id("ann", "secret1");
        String bob = id("bob", "secret2");
        String cat = id("cat", "secret3");
        // Opens Bob's conversation (type 1) first, so that when his push arrives its conversation
        // is already on screen.
        Robolectric.buildActivity(PostsListActivity.class, new Intent().putExtra("com.brararen.deeme.extra.id",
                UUID.fromString(bob)).putExtra("com.brararen.deeme.extra.type", 1)).setup();
        post("bob", "secret2", ann);
        String catPost = post("cat", "secret3", ann);

        // Bob's push is delivered before Cat's. The first notification therefore being titled Cat
        // shows that the post from the open conversation raised none.
        deliver(token, "post", bob);
        deliver(token, "post", cat);
        Notification notification = shown();
        assertEquals("Cat", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tapped = tap(notification);
        assertEquals(PostsPagerActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(UUID.fromString(catPost), tapped.getSerializableExtra("com.brararen.deeme.extra.post_id"));
    }
}
