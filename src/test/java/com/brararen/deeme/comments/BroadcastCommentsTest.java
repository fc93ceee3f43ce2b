package com.brararen.deeme.comments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.broadcasts.BroadcastLikesTest;
import com.brararen.deeme.broadcasts.single.BroadcastActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastCommentsTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /** Opening a broadcast's comments shows the last page, then pages in the older ones. */
    /** A screen tall enough for the first page of rows, which is laid out from the top. */
    @Test
    @Config(qualifiers = "h1000dp")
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
        assertTrue(BroadcastLikesTest.belowTheBar(list));
        TestHost.await(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        TestHost.await(() -> Ann.rows(list).size() > 1);
        assertTrue(Ann.rows(list).get(Ann.rows(list).size() - 1).matches("Bob b1 \\| \\d+ min\\. ago"));
    }

    /**
     * Typing "@" and part of a name offers the matching friends; the chosen one is written out, and
     * the next name typed brings its own matches in place of the last ones.
     */
    @Test
    public void offersNamesAfterAt() {
        Ann.logIn();
        MultiAutoCompleteTextView text = (MultiAutoCompleteTextView) openComments(deesBroadcast())
                .findViewById(R.id.message_text);
        text.requestFocus();
        text.append("Hello @bo");
        ListAdapter adapter = text.getAdapter();
        awaitOffer(adapter, "bob");
        // The keyboard commits the first completion that the drop-down shows.
        text.showDropDown();
        text.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("Hello @bob ", text.getText().toString());

        text.append("and @ca");
        awaitOffer(adapter, "cat");
    }

    /** The field waits for a pause in typing before it asks; then it offers only the one user. */
    private static void awaitOffer(ListAdapter adapter, String username) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        TestHost.await(() -> adapter.getCount() > 0 && username.equals(((User) adapter.getItem(0)).username));
        assertEquals(1, adapter.getCount());
    }

    /** Dee's public broadcast, as Ann's app finds it on Dee's profile. */
    private static UUID deesBroadcast() {
        DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        UUID dee = service.getUserProfile("dee").toBlocking().first().id;
        return service.getUserBroadcasts(dee, 1).toBlocking().first().items.get(0).id;
    }

    /** Ann opens the broadcast with its comments showing, as a comment notification does. */
    private static View openComments(UUID broadcastId) {
        TestHost.hostBoundServices();
        BroadcastActivity activity = Robolectric.buildActivity(BroadcastActivity.class,
                ActivityLaunchUtils.getSingleBroadcastActivityIntent(RuntimeEnvironment.getApplication(),
                        broadcastId, 1)).setup().get();
        TestHost.await(() -> activity.findViewById(R.id.comments) != null
                && activity.findViewById(R.id.comments).findViewById(R.id.layout_list) != null);
        return activity.findViewById(R.id.comments);
    }
}
