/*
 * Moves Ann's app onto a Link relay, then checks that a comment and a seen receipt made while the
 * link is quiet and then cut reach Bob's device. They arrive only after the link is restored and a
 * connectivity broadcast goes out.
 */
package com.brararen.deeme.comments;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.post.pager.PostsPagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineCommentTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /**
     * A comment written as the network silently drops stays queued, and so does the seen receipt
     * of a post looked at while offline; once the phone is back online the app reconnects and
     * both go out.
     */
    @Test
    public void commentWrittenOfflineIsSentOnReconnect() throws Exception {
        // Bob connects straight to the broker before the property is changed, so cutting the link
        // leaves him connected.
        Device bob = new Device("bob", "secret2");
        Ann.logIn();
        Link link = new Link(System.getProperty("deeme.broker"));
        // This is set before the post opens, so the app's client connects through the relay.
        System.setProperty("deeme.broker", link.uri());
        ActivityController<PostsPagerActivity> post = Ann.openPostFrom(bob);
        // The first receipt goes out while the link still passes bytes.
        TestHost.await(() -> bob.got("viewPost").size() == 1);

        // The receiver is registered before the failure so the connect error is recorded.
        List<String> paho = Ann.pahoCallbacks();
        // Going quiet first lets the comment show as a row while the app still sees no disconnect.
        link.quiet();
        RecyclerView list = (RecyclerView) post.get().findViewById(R.id.layout_list);
        WriteCommentTest.write(post.get(), "Offline");
        TestHost.await(() -> Ann.rows(list).size() == 1);
        link.cut();
        TestHost.await(() -> Ann.rows(list).get(0).equals("Offline | Not sent. Tap to retry"));
        post.pause().resume();
        // A failed connect through the cut link shows the app did try again.
        TestHost.await(() -> paho.stream().anyMatch(callback -> callback.startsWith("connect ERROR")));
        assertTrue(bob.got("comment").isEmpty());

        link.restore();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two receipts: the one sent on opening plus the one queued while offline.
        TestHost.await(() -> bob.got("comment").size() == 1 && bob.got("viewPost").size() == 2);
        assertEquals("Offline", bob.got("comment").get(0).get("message").getAsString());
        TestHost.await(() -> Ann.rows(list).get(0).matches("Offline \\| \\d+ min\\. ago"));
        // The sent comment updates its row instead of adding a second one.
        assertEquals(1, Ann.rows(list).size());
    }
}
