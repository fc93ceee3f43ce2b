/*
 * Checks that posts fetched from the backend for one user land in local storage and come back from
 * a local query with their text, sender and creation instant intact. The backend starts once for
 * the class. The test logs in, looks up the other user's profile, refreshes that user's posts into
 * one list state, then queries the stored page into a second state. It waits on each state's flags
 * before going on.
 */
package com.brararen.deeme.tools.data;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the data managers store from the backend's replies, read through the app's own Gson
 * configuration, and query back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void aPostSentToAFriendShowsOnceInTheirConversationForItsSender() {
        // Server dates carry +0000; read in another zone they must keep their instant.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // Every later network call runs as this login, so the refresh fetches posts visible to
        // this account.
        TestHost.logIn("bob", "secret2");
        User ann = AuthorizedNetworkManager.getInstance().getService().getUserProfile("ann").toBlocking().single();
        PostDataManager posts = ((BaseApplication) RuntimeEnvironment.getApplication()).getPostDataManager();
        final BroadcastsListState downloaded = new BroadcastsListState("download");
        // The refresh fills this state from the network; the waiting step below needs both flags
        // clear, because loading and querying are tracked apart.
        posts.refreshUserPosts(downloaded, ann.id);
        TestHost.await(() -> !downloaded.isLoading() && !downloaded.isQuering());

        final BroadcastsListState stored = new BroadcastsListState("stored");
        // A fresh state queried here shows what the store kept, separately from what the download
        // reported.
        posts.queryUserPostsPage(stored, ann.id);
        TestHost.await(() -> !stored.isQuering());

        // Exactly one row means the downloaded post was stored once, not once per listing it
        // appeared in.
        assertEquals(1, stored.getItems().size());
        Post post = stored.getItems().get(0);
        assertEquals("Hello Ann", post.text);
        assertEquals("bob", post.owner.username);
        // The tolerance is 120000 ms, two minutes. A date parsed as local +05:30 time instead of
        // +0000 would be off by 19800000 ms, far outside it.
        assertTrue(Math.abs(System.currentTimeMillis() - post.created.getTime()) < 120000);
    }
}
