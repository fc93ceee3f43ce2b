package com.brararen.deeme.comments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.broadcasts.single.BroadcastActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BroadcastCommentsTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /** Opening a broadcast's comments shows the last page, then pages in the older ones. */
    @Test
    public void loadsLastCommentsAndPagesInOlderOnes() throws Exception {
        Device bob = new Device("bob", "secret2");
        Ann.logIn();
        UUID broadcastId = deesBroadcast();
        for (int i = 1; i <= 25; i++) {
            bob.comment(broadcastId, "b" + i);
        }
        RecyclerView list = (RecyclerView) openComments(broadcastId).findViewById(R.id.layout_list);
        TestHost.await(() -> !Ann.rows(list).isEmpty());
        assertTrue(Ann.rows(list).get(0).matches("Bob b25 \\| \\d+ min\\. ago"));
        TestHost.await(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        TestHost.await(() -> Ann.rows(list).size() > 1);
        assertTrue(Ann.rows(list).get(Ann.rows(list).size() - 1).matches("Bob b1 \\| \\d+ min\\. ago"));
    }

    /** Dee's public broadcast, as Ann's app finds it on Dee's profile. */
    static UUID deesBroadcast() {
        DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        UUID dee = service.getUserProfile("dee").toBlocking().first().id;
        return service.getUserBroadcasts(dee, 1).toBlocking().first().items.get(0).id;
    }

    /** Ann opens the broadcast with its comments showing, as a comment notification does. */
    static View openComments(UUID broadcastId) {
        TestHost.hostBoundServices();
        BroadcastActivity activity = Robolectric.buildActivity(BroadcastActivity.class,
                ActivityLaunchUtils.getSingleBroadcastActivityIntent(RuntimeEnvironment.getApplication(),
                        broadcastId, 1)).setup().get();
        TestHost.await(() -> activity.findViewById(R.id.comments) != null
                && activity.findViewById(R.id.comments).findViewById(R.id.layout_list) != null);
        return activity.findViewById(R.id.comments);
    }
}
