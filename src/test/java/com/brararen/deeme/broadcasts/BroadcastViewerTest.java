/*
 * Checks the broadcast viewers against the seeded backend. The pager opened from the friends feed
 * lands on the tapped broadcast and follows a page change. The single view opened by id shows
 * comments, opens with them when asked to, and leads through the owner's profile grid to the pager
 * on the same broadcast. Each step builds the next activity from the intent the previous one
 * started, since Robolectric starts none itself, and grid, selected and shownOwner read back what
 * the screens show.
 */
package com.brararen.deeme.broadcasts;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerActivity;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerFragment;
import com.brararen.deeme.broadcasts.single.BroadcastActivity;
import com.brararen.deeme.broadcasts.single.BroadcastFragment;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.users.profile.ProfileView;
import com.brararen.deeme.users.profile.UserProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastViewerTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/broadcasts-seed.json");
    }

    @Test
    public void pagerFromTheFeedOpensOnTheTappedBroadcastAndSwipesOn() {
        MainActivity main = TestHost.home("ann", "secret1", 1);
        // Opens on the broadcasts page and switches to the first of its tabs; the await then waits
        // for 15 items in the list's adapter.
        TestHost.click(BroadcastsFeedTest.tab(main, R.id.broadcasts_list_tabs, 0));
        Gestures.settle(main.findViewById(R.id.content));
        TestHost.await(() -> BroadcastsFeedTest.visibleList(main).getAdapter().getItemCount() == 15);

        // Taps the fourth laid-out row; the asserts below compare it with item 3 of the app's
        // friends feed, so the laid-out rows must still begin at the first item.
        Gestures.tap(BroadcastsFeedTest.visibleList(main).getChildAt(3));
        BroadcastsPagerActivity pager = Robolectric.buildActivity(BroadcastsPagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The list that the feed shows, read from the app's own data manager, gives the expected
        // ids and owners by position.
        List<Post> feed = ((com.brararen.deeme.BaseApplication) main.getApplication()).getPostDataManager()
                .getBroadcasts("friends").getItems();
        // Both the post the selected page holds and the name in the action bar must be item 3's.
        assertEquals(feed.get(3).id, selected(pager).getPost().id);
        assertEquals(feed.get(3).owner.screenName, shownOwner(pager));

        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(4);
        // The new pages are laid out before they are first drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // After the page change and the short idle, settling the pager leaves the page for item 4
        // selected.
        Gestures.settle(pager.findViewById(R.id.pager));
        assertEquals(feed.get(4).id, selected(pager).getPost().id);
        assertEquals(feed.get(4).owner.screenName, shownOwner(pager));
    }

    @Test
    public void singleViewByIdShowsCommentsAndLeadsToTheOwnersGridAndItsPager() {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        // The first popular broadcast in the backend's order; the next assert checks that it is
        // Dee's.
        String id = TestHost.firstId(TestHost.token("ann", "secret1"), "api/v1/popular-broadcasts");
        BroadcastActivity single = BroadcastOptionsTest.open(id, 0);
        BroadcastFragment page = (BroadcastFragment) single.getSupportFragmentManager().findFragmentById(R.id.post);
        assertEquals("Dee", shownOwner(single));
        Gestures.settle(page.getView());

        // The comments button opens the comments, loaded from the backend.
        TestHost.click(page.getView().findViewById(R.id.button_show_comments));
        // Waits both for the panel's showing flag and for the loaded comment's text among the
        // panel's text views.
        TestHost.await(() -> page.isCommentsShowing() && TestHost.texts(page.getView().findViewById(R.id.comments)).contains("Bob Nice pick"));

        // A comment notification opens it with the comments showing.
        BroadcastActivity notified = BroadcastOptionsTest.open(id, 1);
        // Opened with view state 1, the comments panel is visible once laid out, with no click.
        BroadcastFragment withComments = (BroadcastFragment) notified.getSupportFragmentManager().findFragmentById(R.id.post);
        Gestures.settle(withComments.getView());
        assertEquals(View.VISIBLE, withComments.getView().findViewById(R.id.comments).getVisibility());

        // The owner's picture opens her profile, whose grid opens the pager on her broadcast.
        TestHost.click(single.getSupportActionBar().getCustomView().findViewById(R.id.image_user));
        // Built from the intent started by the click on the owner's picture.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        // The grid may not exist yet, so its absence is awaited rather than treated as a failure.
        TestHost.await(() -> grid(profile.findViewById(R.id.content)) != null
                && Gestures.owners(grid(profile.findViewById(R.id.content))).contains("Dee"));
        Gestures.tap(Gestures.cell(grid(profile.findViewById(R.id.content)), "Dee"));

        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The pager is told it comes from a profile; 0 is what is read if the extra is missing.
        assertEquals(BroadcastsPagerActivity.VIEW_TYPE_PROFILE, intent.getIntExtra(BroadcastsPagerActivity.EXTRA_VIEW_TYPE, 0));
        BroadcastsPagerActivity pager = Robolectric.buildActivity(BroadcastsPagerActivity.class, intent).setup().get();
        // Compared as text against the id from the backend, so it holds only when the backend
        // gives the id in UUID's lower-case form.
        assertEquals(id, selected(pager).getPost().id.toString());
    }

    /**
     * Depth-first search for the first ProfileView in the tree, the view itself included; it
     * returns null when there is none, which is why the await above tests for null first.
     */
    private static ProfileView grid(View view) {
        if (view instanceof ProfileView) {
            return (ProfileView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProfileView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    private static BroadcastFragment selected(BroadcastsPagerActivity pager) {
        // The page that the pager fragment reports as selected, not just the first page it built.
        return ((BroadcastsPagerFragment) pager.getSupportFragmentManager().findFragmentById(R.id.post)).getSelectedFragment();
    }

    private static String shownOwner(AppCompatActivity activity) {
        // The owner's name as the action bar's custom view shows it, read the same way for the
        // single view and for the pager.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.text_username)).getText().toString();
    }
}
