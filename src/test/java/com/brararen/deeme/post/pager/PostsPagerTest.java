/*
 * Robolectric tests of the full-screen post pager, reached by tapping a row in ann's conversation
 * with bob against the seeded inbox host. Before each test the list activity is opened through
 * PostsListTest.open and the test waits until its posts have loaded; indexOf then finds posts by
 * owner in the post data manager, and openPost taps that position and builds the pager activity
 * from the intent the list starts. The tests swipe between posts and watch the unseen counts on
 * the server and in the list, and use the more-options dialog to report, share, save and delete.
 */
package com.brararen.deeme.post.pager;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.post.list.PostsListTest;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A conversation's posts full screen, opened from its post list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PostsPagerTest {

    static final UUID ANN = UUID.fromString("10000000-0000-4000-8000-000000000001");
    static final UUID BOB = UUID.fromString("20000000-0000-4000-8000-000000000002");

    /**
     * The list activity the pager activities are started from; openPost reads its next started
     * intent.
     */
    private PostsListActivity listActivity;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/seed-inbox.json");
    }

    @Before
    public void openConversation() {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        listActivity = PostsListTest.open(BOB, PostsListActivity.TYPE_USER);
        list = (RecyclerView) listActivity.findViewById(R.id.layout_list);
        // Waiting for at least 11 rows and for loading to stop keeps posts() from changing under
        // indexOf and openPost.
        TestHost.await(() -> list.getChildCount() >= 11 && !loading());
    }

    @Test
    public void swipesThroughPostsMarkingThemSeen() {
        // indexOf results double as adapter positions in openPost, so the posts() order is taken
        // to match the list's.
        int first = indexOf(BOB, 0);
        PostsPagerActivity pagerActivity = openPost(first);
        ViewPager pager = (ViewPager) pagerActivity.findViewById(R.id.pager);
        TextView owner = (TextView) pagerActivity.getSupportActionBar().getCustomView().findViewById(R.id.text_username);
        // Waits until the pager is on the tapped post and the action bar's custom view shows its
        // owner's name.
        TestHost.await(() -> pager.getCurrentItem() == first && "Bob".equals(owner.getText().toString()));
        int second = indexOf(BOB, first + 1);
        pager.setCurrentItem(second);
        TestHost.await(() -> pager.getCurrentItem() == second);
        // The two posts are marked seen on the phone and, over MQTT, on the backend.
        TestHost.await(() -> unseenOnServer() == 11);
        // The 11 dots seen before, less the two posts shown in the pager, leave 9 in the list.
        TestHost.await(() -> PostsListTest.unseen(list) == 9);
    }

    @Test
    public void reportsSharesAndSavesOthersPostsAndDeletesOwn() throws Exception {
        // On another user's post the more-options entries are 2 report, 1 share and 0 save; on
        // ann's own post entry 2 deletes after a confirmation.
        PostsPagerActivity pagerActivity = openPost(indexOf(BOB, 0));
        Post post = posts().get(indexOf(BOB, 0));
        chooseOption(pagerActivity, 2);
        Intent report = shadowOf(pagerActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        // The report is an ACTION_SENDTO intent whose text ends with the post's media uri.
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).endsWith(post.media.uri));

        chooseOption(pagerActivity, 1);
        // The share chooser is started only after some delayed work, so the test polls for it
        // before taking it.
        TestHost.await(() -> shadowOf(pagerActivity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(pagerActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The chooser wraps an ACTION_SEND intent, and what TestHost.shared reads from it must not
        // be empty.
        assertTrue(TestHost.shared(chooser).length > 0);

        chooseOption(pagerActivity, 0);
        TestHost.await(() -> pagerActivity.getString(R.string.text_post_saved_to_gallery).equals(ShadowToast.getTextOfLatestToast()));
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DeeMe");
        // One save gives exactly one file in the DeeMe pictures folder, which assumes the folder
        // starts empty in this test.
        assertEquals(1, gallery.list().length);

        Post own = posts().get(indexOf(ANN, 0));
        PostsPagerActivity ownActivity = openPost(indexOf(ANN, 0));
        chooseOption(ownActivity, 2);
        TestHost.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        TestHost.await(ownActivity::isFinishing);
        // Deleting removes the post both from the local list and from the list the server returns
        // for BOB.
        assertFalse(posts().contains(own));
        assertFalse(AuthorizedNetworkManager.getInstance().getService().getUserPosts(BOB, null, null)
                .toBlocking().first().items.contains(own));
    }

    /** Opens the post's more-options menu and picks an entry. */
    private static void chooseOption(PostsPagerActivity activity, int position) {
        shadowOf(activity).clickMenuItem(R.id.action_more_options);
        // The entry is picked by its index in the dialog's list, and idling the main looper runs
        // the work the choice posts.
        dialog().getListView().performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A blocking request for ANN's unseen posts, made again on every poll of an await.
     */
    private int unseenOnServer() {
        return AuthorizedNetworkManager.getInstance().getService().getUnseenPosts(ANN, 1).toBlocking().first().items.size();
    }

    private List<Post> posts() {
        // Reads the same post store, keyed by BOB's id as a string, that the conversation list
        // shows.
        return ((BaseApplication) RuntimeEnvironment.getApplication()).getPostDataManager().getPosts(BOB.toString()).getItems();
    }

    private boolean loading() {
        return ((BaseApplication) RuntimeEnvironment.getApplication()).getPostDataManager().getPosts(BOB.toString()).isLoading();
    }

    /**
     * Linear search from the inclusive index from; for owners [ANN, BOB, BOB], indexOf(BOB, 0) is
     * 1 and indexOf(BOB, 2) is 2. If no match is found an AssertionError fails the test.
     */
    private int indexOf(UUID owner, int from) {
        List<Post> posts = posts();
        for (int i = from; i < posts.size(); i++) {
            if (posts.get(i).owner.id.equals(owner)) {
                return i;
            }
        }
        throw new AssertionError("no post of " + owner);
    }

    private PostsPagerActivity openPost(int position) {
        // Scrolling lays rows out only later, so the holder is awaited before its row is clicked.
        list.scrollToPosition(position);
        TestHost.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        TestHost.click(list.findViewHolderForAdapterPosition(position).itemView);
        Intent intent = shadowOf(listActivity).getNextStartedActivity();
        return Robolectric.buildActivity(PostsPagerActivity.class, intent).setup().visible().get();
    }

    /**
     * The most recently shown dialog, cast to the support AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
