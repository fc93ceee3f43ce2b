/*
 * Tests Ann's notifications page against a server that startServer seeds through the API once for
 * the whole class, so all three tests share that state. row scrolls the list to the first matching
 * notification, and clickRow clicks it and returns the activity start it causes. The tests check
 * where each kind of notification leads, that leaving during a refresh raises nothing, and that
 * accepting, dismissing and inviting remove rows and change friendships.
 */
package com.brararen.deeme.notifications.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.broadcasts.single.BroadcastActivity;
import com.brararen.deeme.comments.Device;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.notifications.adapters.NotificationsAdapter;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.users.profile.UserProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    /**
     * Fixed profile ids used in API paths and to match notification authors; they must be the ids
     * the seed file gives these users.
     */
    private static final String ANN = "00000000-0000-4000-8000-0000000000a1";
    private static final String BOB = "00000000-0000-4000-8000-0000000000b2";
    private static final String DEE = "00000000-0000-4000-8000-0000000000d4";
    private static final String EVE = "00000000-0000-4000-8000-0000000000e5";
    private static final String FAY = "00000000-0000-4000-8000-0000000000f6";
    private static final String GUS = "00000000-0000-4000-8000-000000000007";
    /**
     * Id of Bob's first broadcast, read in startServer and compared with the post id that the
     * broadcast row opens.
     */
    private static String broadcast;

    /**
     * What others do to reach Ann: Bob adds her to 40 groups, broadcasts (seed) and mentions her in
     * a comment; Dee, Eve and Fay ask to be her friends; Gus, whose Facebook id Ann imported,
     * joins Facebook. Three pages of notifications.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.start("src/test/resources/com/brararen/deeme/notifications/seed.json");
        String bob = TestHost.token("bob", "secret2");
        // Each of the 40 POSTs to Bob's groups lists Ann as a friend, one group addition per call.
        for (int i = 0; i < 40; i++) {
            TestHost.api(bob, "POST", "api/v1/profiles/" + BOB + "/groups", "{\"friends\":[\"" + ANN + "\"]}");
        }
        for (String[] user : new String[][]{{"dee", "secret4"}, {"eve", "secret5"}, {"fay", "secret6"}}) {
            String token = TestHost.token(user[0], user[1]);
            TestHost.befriend(token, TestHost.userId(token, user[0]), ANN);
        }
        // Ann imports the Facebook id 7007 before Gus links that same id to his profile.
        TestHost.api(TestHost.token("ann", "secret1"), "GET", "api/v1/imports/facebook/actions/import?id%5B%5D=7007", null);
        TestHost.api(TestHost.token("gus", "secret7"), "POST", "api/v1/profiles/" + GUS + "/actions/link-facebook", "{\"facebookId\":\"7007\",\"facebookAccessToken\":\"fb-gus\"}");
        broadcast = TestHost.firstId(bob, "api/v1/profiles/" + BOB + "/broadcasts");
        new Device("bob", "secret2").comment(UUID.fromString(broadcast), "Look @ann");
    }

    private static MainActivity openTab() {
        return TestHost.home("ann", "secret1", 2);
    }

    /**
     * Scrolls to the first notification the condition picks and returns its row.
     */
    private static View row(RecyclerView list, Predicate<Notification> condition) {
        NotificationsAdapter adapter = (NotificationsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (condition.test(adapter.getItem(i))) {
                final int position = i;
                // RecyclerView binds only positions near the screen, so the holder stays null
                // until the scroll is laid out; the wait covers that.
                list.scrollToPosition(position);
                TestHost.await(() -> list.findViewHolderForAdapterPosition(position) != null);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        // Throwing instead of returning null makes a missing notification show up as a test
        // failure.
        throw new AssertionError("no such notification");
    }

    private static Intent clickRow(MainActivity main, RecyclerView list, Predicate<Notification> condition) {
        TestHost.click(row(list, condition));
        // getNextStartedActivity consumes the intent, so each clickRow returns only the start
        // caused by its own click.
        TestHost.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void loadsAllPagesAndOpensEachKind() {
        MainActivity main = openTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.notifications_list);
        NotificationsAdapter adapter = (NotificationsAdapter) list.getAdapter();
        // 43 is the floor: 40 group additions plus 3 friend requests; the wait passes once at
        // least that many are loaded.
        TestHost.await(() -> adapter.getSupportedItemsCount() >= 43);
        // Item 0 is the mention, the last thing startServer created, so the list starts with the
        // newest notification.
        assertEquals("broadcasts_name_mention", adapter.getItem(0).type);

        Intent intent = clickRow(main, list, n -> "top_friend_broadcast".equals(n.type));
        assertEquals(BroadcastActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(UUID.fromString(broadcast), intent.getSerializableExtra("com.brararen.deeme.extra.post_id"));
        assertEquals(0, intent.getIntExtra("com.brararen.deeme.extra.view_state", -1));

        intent = clickRow(main, list, n -> "broadcasts_name_mention".equals(n.type));
        assertEquals(BroadcastActivity.class.getName(), intent.getComponent().getClassName());
        // Both broadcast kinds open BroadcastActivity and differ only in the view_state extra: 0
        // for the broadcast, 1 for the mention.
        assertEquals(1, intent.getIntExtra("com.brararen.deeme.extra.view_state", -1));

        intent = clickRow(main, list, n -> "added_to_group".equals(n.type));
        assertEquals(PostsListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("com.brararen.deeme.extra.type", -1));

        intent = clickRow(main, list, n -> UUID.fromString(DEE).equals(n.author));
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(UUID.fromString(DEE), intent.getSerializableExtra("com.brararen.deeme.extra.user_id"));
    }

    @Test
    public void leavingWhileARefreshLoadsDoesNotCrash() throws InterruptedException {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        // Built through an ActivityController rather than openTab, so the test can drive pause,
        // stop and destroy itself; the active_fragment extra 2 is the same page openTab opens.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("active_fragment", 2)).setup();
        RecyclerView list = (RecyclerView) home.get().findViewById(R.id.notifications_list);
        NotificationsAdapter adapter = (NotificationsAdapter) list.getAdapter();
        TestHost.await(() -> adapter.getSupportedItemsCount() >= 43);
        // A callback that fails on the main thread ends the app there, through this handler.
        final Throwable[] crash = {null};
        // The handler records the exception rather than letting it end the run, and it is cleared
        // again before the assertion.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        ((SwipeRefreshLayout.OnRefreshListener) home.get().getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof NotificationsFragment)
                .findFirst().get()).onRefresh();
        home.pause().stop().destroy();
        // The activity is destroyed straight after the refresh starts; the sleep gives the reply
        // time to arrive, and idling the main looper then runs whatever it queued.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    private static int friendshipStatus(String ann, String user) {
        return TestHost.profile(ann, user).get("friendshipStatus").getAsInt();
    }

    @Test
    public void acceptsFollowsBackAndDismisses() {
        MainActivity main = openTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.notifications_list);
        NotificationsAdapter adapter = (NotificationsAdapter) list.getAdapter();
        TestHost.await(() -> adapter.getSupportedItemsCount() >= 43);
        // Item count before the actions; accepting Eve, dismissing Fay and inviting Gus each
        // remove one row.
        int count = adapter.getItemCount();

        TestHost.click(row(list, n -> UUID.fromString(EVE).equals(n.author)).findViewById(R.id.button_accept));
        TestHost.click(row(list, n -> UUID.fromString(FAY).equals(n.author)).findViewById(R.id.button_dismiss));
        View invite = row(list, n -> UUID.fromString(GUS).equals(n.author)).findViewById(R.id.button_invite);
        // The invite button may not be enabled at first, so the click waits for it.
        TestHost.await(invite::isEnabled);
        TestHost.click(invite);
        TestHost.await(() -> adapter.getItemCount() == count - 3);

        String ann = TestHost.token("ann", "secret1");
        assertEquals(3, friendshipStatus(ann, EVE));
        assertEquals(2, friendshipStatus(ann, FAY));
        assertEquals(1, friendshipStatus(ann, GUS));
        // Pages 1 to 3 are fetched from the server and joined into one string, so the id checks
        // below cover all of them.
        String left = TestHost.api(ann, "GET", "api/v1/profiles/" + ANN + "/notifications?_page=1", null)
                + TestHost.api(ann, "GET", "api/v1/profiles/" + ANN + "/notifications?_page=2", null)
                + TestHost.api(ann, "GET", "api/v1/profiles/" + ANN + "/notifications?_page=3", null);
        assertTrue(left.contains(DEE));
        assertTrue(!left.contains(EVE) && !left.contains(FAY) && !left.contains(GUS));
    }
}
