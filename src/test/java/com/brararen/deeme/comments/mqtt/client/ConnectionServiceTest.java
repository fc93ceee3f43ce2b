/*
 * Tests recovery from an expired access token when the app connects to the comment broker. The
 * server issues tokens with a TOKEN_TTL of 3, the test waits past it and starts the bound
 * services, and the Paho callbacks must show one refused connect, then a successful one and a
 * subscription. Afterwards a fresh token is stored, and a comment from Bob arrives through the
 * application's comment observable.
 */
package com.brararen.deeme.comments.mqtt.client;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.comments.Ann;
import com.brararen.deeme.comments.Device;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("stubs/server/seed.json", "TOKEN_TTL", "3");
    }

    /** The broker refuses an expired access token with code 5; the app refreshes it and reconnects. */
    @Test
    public void refreshesTokenWhenBrokerRefusesAndReconnects() throws Exception {
        Device bob = new Device("bob", "secret2");
        Ann.logIn();
        UUID postId = Ann.postFrom(bob);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        String expired = PreferenceUtils.loadAuthToken(app).access_token;
        // The wait lets the token saved at login, issued under the short TOKEN_TTL set in
        // startServer, expire before the services start.
        Thread.sleep(3500);
        List<String> paho = Ann.pahoCallbacks();
        // A thread-safe list, since the test reads it while the subscription may add to it from
        // another thread.
        List<Comment> arrived = new CopyOnWriteArrayList<>();
        app.getCommentObservable().subscribe(arrived::add);

        TestHost.hostBoundServices();
        TestHost.await(() -> paho.contains("subscribe OK"));
        // The exact sequence matters: one refusal, then success, with nothing retried in between.
        assertEquals(Arrays.asList("connect ERROR 5", "connect OK", "subscribe OK"), paho);
        assertNotEquals(expired, PreferenceUtils.loadAuthToken(app).access_token);

        bob.comment(postId, "Back?");
        TestHost.await(() -> !arrived.isEmpty());
        assertEquals("Back?", arrived.get(0).text);
    }
}
