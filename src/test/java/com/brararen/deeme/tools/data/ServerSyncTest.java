package com.brararen.deeme.tools.data;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.userlists.inbox.UnseenPostsState;
import com.brararen.deeme.userlists.providers.FriendModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the data managers store from the backend's replies, read through the app's own Gson
 * configuration, and query back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    private BaseApplication app;

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Before
    public void farFromUtc() {
        // Server dates carry +0000; read in another zone they must keep their instant.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPostSentToAFriendShowsOnceInTheirConversationForItsSender() {
        TestHost.logIn("bob", "secret2");
        User ann = AuthorizedNetworkManager.getInstance().getService().getUserProfile("ann").toBlocking().single();
        PostDataManager posts = app.getPostDataManager();
        final BroadcastsListState downloaded = new BroadcastsListState("download");
        posts.refreshUserPosts(downloaded, ann.id);
        TestHost.await(() -> !downloaded.isLoading() && !downloaded.isQuering());

        final BroadcastsListState stored = new BroadcastsListState("stored");
        posts.queryUserPostsPage(stored, ann.id);
        TestHost.await(() -> !stored.isQuering());

        assertEquals(1, stored.getItems().size());
        Post post = stored.getItems().get(0);
        assertEquals("Hello Ann", post.text);
        assertEquals("bob", post.owner.username);
        assertTrue(Math.abs(System.currentTimeMillis() - post.created.getTime()) < 120000);
    }

    @Test
    public void anUnseenPostPutsItsSenderAtTheTopOfTheRecentConversations() {
        final User ann = TestHost.logIn("ann", "secret1");
        IDeemeDatabase db = app.getMainDatabase();
        final boolean[] synced = {false};
        new FriendModel(ann.id, db, AuthorizedNetworkManager.getInstance().getServiceWrapper(), app.getUserDataManager())
                .getRefreshObservable().subscribe(v -> synced[0] = true);
        final UnseenPostsState unseen = app.getUnseenPostsDataManager().getUnseenPostsState();
        app.getUnseenPostsDataManager().hardRefreshUnseenPosts(ann.id);
        TestHost.await(() -> synced[0] && unseen.getUnseenPostsCount() == 1);
        assertTrue(Math.abs(System.currentTimeMillis() - unseen.getLastUpdate().getTime()) < 120000);

        List<Object> recent = db.queryRecent(ann.id, 5).toBlocking().single();

        assertEquals("bob", ((User) recent.get(0)).username);
        assertEquals(1, (int) unseen.getUnseenPostsCounts().get(((User) recent.get(0)).id));
    }
}
