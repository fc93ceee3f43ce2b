/*
 * Drives broadcast likes through the app's screens against the replacement backend seeded from the
 * broadcasts seed, and checks each effect both on screen and on the backend. The first test likes
 * from the feed by double tap, then from the viewer opened on a tapped cell, and ends in the
 * likers list. The second deletes a broadcast on the backend behind the open screen, then checks
 * that the like and the delete are rolled back. Backend counts come from likes, which reads the
 * popular-broadcasts list with ann's token; row and belowTheBar work only on views that are laid
 * out.
 */
package com.brararen.deeme.broadcasts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerActivity;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerFragment;
import com.brararen.deeme.broadcasts.single.BroadcastActivity;
import com.brararen.deeme.broadcasts.single.BroadcastFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastLikesTest {

    /**
     * Runs once for the class, and each test class gets its own JVM, server and store, so the
     * counts below start from the seed.
     */
    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/broadcasts-seed.json");
    }

    @Test
    public void likesByDoubleTapAndInTheViewerListsLikersAndBefriendsOne() {
        MainActivity main = TestHost.home("ann", "secret1", 1);
        TestHost.await(() -> Gestures.owners(BroadcastsFeedTest.visibleList(main)).contains("Fay"));

        // A double tap on Fay's broadcast likes it.
        Gestures.doubleTap(Gestures.cell(BroadcastsFeedTest.visibleList(main), "Fay"));
        // Waits on the backend rather than the screen, so the like has been stored before the
        // cell's shown count is read.
        TestHost.await(() -> likes("Fay") == 2);
        assertEquals("2", ((TextView) Gestures.cell(BroadcastsFeedTest.visibleList(main), "Fay")
                .findViewById(R.id.text_broadcast_statistics)).getText().toString());
        // A second double tap does not count again.
        Gestures.doubleTap(Gestures.cell(BroadcastsFeedTest.visibleList(main), "Fay"));
        // Asserted at once, with no wait: the second double tap must leave the shown count at 2
        // rather than raising it.
        assertEquals("2", ((TextView) Gestures.cell(BroadcastsFeedTest.visibleList(main), "Fay")
                .findViewById(R.id.text_broadcast_statistics)).getText().toString());

        // A tap on Dee's opens the viewer on it, where the like button likes and unlikes.
        Gestures.tap(Gestures.cell(BroadcastsFeedTest.visibleList(main), "Dee"));
        // The tap only asks for the pager and Robolectric starts nothing itself, so the test
        // builds the pager from that intent as Android would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        BroadcastsPagerActivity pager = Robolectric.buildActivity(BroadcastsPagerActivity.class, intent).setup().get();
        BroadcastFragment page = ((BroadcastsPagerFragment) pager.getSupportFragmentManager()
                .findFragmentById(R.id.post)).getSelectedFragment();
        assertEquals("Dee", page.getPost().owner.screenName);
        ImageView like = (ImageView) page.getView().findViewById(R.id.button_like);
        // The drawable's current state before the click; once liked, it must be a different state
        // of the drawable.
        Drawable unliked = like.getDrawable().getCurrent();
        TestHost.click(like);
        // The count, the selected state and the enabled button are awaited together, so the second
        // click comes only once the button is usable again.
        TestHost.await(() -> likes("Dee") == 3 && like.isSelected() && like.isEnabled());
        assertNotSame(unliked, like.getDrawable().getCurrent());
        TestHost.click(like);
        // Unliking brings the backend count back to its value before the click, 2.
        TestHost.await(() -> likes("Dee") == 2 && !like.isSelected() && like.isEnabled());

        // The likers list shows who liked it; Ann asks Eve to be friends from there.
        TestHost.click(page.getView().findViewById(R.id.button_show_likers));
        RecyclerView likers = (RecyclerView) page.getView().findViewById(R.id.likers).findViewById(R.id.layout_list);
        // After the unlike, two likers remain, each one a laid-out row of the panel's list.
        TestHost.await(() -> likers.getChildCount() == 2);
        // The panel's first row must not sit under the app bar.
        assertTrue(belowTheBar(likers.getChildAt(0)));
        TestHost.click(row(likers, "Eve").findViewById(R.id.button_invite));
        // friendshipStatus comes from eve's profile as ann's token sees it, so 1 is its state
        // after ann's request; the button's text must agree.
        TestHost.await(() -> profile("eve").get("friendshipStatus").getAsInt() == 1
                && "Requested".equals(((TextView) row(likers, "Eve").findViewById(R.id.button_invite)).getText().toString()));
    }

    @Test
    public void likeAndDeleteOfABroadcastGoneFromTheBackendAreUndone() {
        // Uses the single view rather than the home screen, so only the account and the bound
        // services are set up.
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        String id = BroadcastOptionsTest.broadcastOf("ann");
        BroadcastActivity single = BroadcastOptionsTest.open(id, 0);
        // Deletes the broadcast on the backend after the screen has loaded it, so the app still
        // shows it but every later request about it is for a post that is gone.
        TestHost.api(TestHost.token("ann", "secret1"), "DELETE", "api/v1/broadcasts/" + id, null);

        View like = single.findViewById(R.id.button_like);
        TestHost.click(like);
        // The like cannot succeed on the backend, so the button must end enabled and unselected,
        // as it was before the click.
        TestHost.await(() -> like.isEnabled() && !like.isSelected());

        // Picks the option at list position 2 by index and confirms it; once the progress bar is
        // gone the request is over, and the screen must still be open because the backend no
        // longer has the broadcast.
        shadowOf(single).clickMenuItem(R.id.action_more_options);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> single.findViewById(R.id.activity_progress_bar).getVisibility() == View.GONE);
        assertFalse(single.isFinishing());
    }

    /** Whether the view, such as a panel's first row, lies below its activity's app bar. */
    public static boolean belowTheBar(View view) {
        // The bar is looked up in the view's own root, so the view must be attached to a window
        // that holds an appBar.
        View bar = view.getRootView().findViewById(R.id.appBar);
        int[] barAt = new int[2];
        int[] viewAt = new int[2];
        bar.getLocationInWindow(barAt);
        view.getLocationInWindow(viewAt);
        // Compares tops in window coordinates: with the bar at y 24 and 56 high, the view must
        // start at y 80 or further down, and touching the bar's bottom edge counts as below.
        return viewAt[1] >= barAt[1] + bar.getHeight();
    }

    /**
     * Searches only the rows the RecyclerView has laid out, matching the username text exactly, so
     * a liker scrolled out of view is not found.
     */
    private static View row(RecyclerView likers, String name) {
        for (int i = 0; i < likers.getChildCount(); i++) {
            if (((TextView) likers.getChildAt(i).findViewById(R.id.text_username)).getText().toString().equals(name)) {
                return likers.getChildAt(i);
            }
        }
        throw new AssertionError("no liker " + name);
    }

    /**
     * The profile as ann's token sees it, so fields such as friendshipStatus are relative to ann;
     * each call fetches a fresh token.
     */
    private static JsonObject profile(String name) {
        return TestHost.profile(TestHost.token("ann", "secret1"), name);
    }

    /**
     * The like count of the given user's staff pick, as the backend has it.
     */
    private static int likes(String owner) {
        // Reads only the first page of the list and returns the first item whose owner's screen
        // name matches; an owner missing from that page fails the test.
        for (com.google.gson.JsonElement item : new JsonParser().parse(TestHost.api(TestHost.token("ann", "secret1"), "GET",
                "api/v1/popular-broadcasts?_page=1", null)).getAsJsonObject().getAsJsonArray("items")) {
            JsonObject post = item.getAsJsonObject();
            if (post.getAsJsonObject("owner").get("screenName").getAsString().equals(owner)) {
                return post.getAsJsonObject("statistics").get("likes").getAsInt();
            }
        }
        throw new AssertionError("no broadcast of " + owner);
    }
}
