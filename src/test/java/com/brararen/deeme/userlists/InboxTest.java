/*
 * Drives the inbox tab of the home screen against seeded backend data, reading the list's laid-out
 * rows as short strings such as "Bob:11". The tests switch the spinner between its lists (recents,
 * all friends, groups), check unseen counts and the tab badge, unfriend and rename or leave a
 * group through long-press dialogs, and drop a failed unsent post. Each test reopens the home
 * screen as the same user. Because the tests share one backend, some change rows that other tests
 * look for. The 1000dp screen height keeps enough rows laid out for the rows() helper to see them.
 */
package com.brararen.deeme.userlists;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.post.PostSendUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InboxTest {

    /**
     * This id and the group id below must match the seeded data.
     */
    private static final UUID BOB = UUID.fromString("20000000-0000-4000-8000-000000000002");
    private static final String CLUB = "b0000000-0000-4000-8000-00000000000b";

    private MainActivity main;
    /**
     * Rows are read from this list's child views, so only rows that are laid out can be found.
     */
    private RecyclerView list;

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/seed-inbox.json");
    }

    @Before
    public void openHome() {
        // Opens on tab 0 with a new activity, so each test starts with a fresh list.
        main = TestHost.home("ann", "secret1", 0);
        list = (RecyclerView) main.findViewById(R.id.layout_list);
    }

    @Test
    public void listsTopFriendsAllFriendsAndGroupsWithUnseenCounts() {
        awaitRows(Arrays.asList("Bob:11", "Trio:2"));
        // Position 1 of the spinner is the list of all friends.
        showList(1);
        // Recents, then groups, then users (the other tests may remove Club and Dee).
        TestHost.await(() -> rows().size() > 5);
        assertEquals(Arrays.asList("Bob:11", "Trio:2"), rows().subList(0, 2));
        assertTrue(rows().containsAll(Arrays.asList("Trio:2", "Bob:11", "Cat", "Eve")));
        // Position 2 is the groups list.
        showList(2);
        // Waits for the list to shrink, which shows the groups list has replaced the longer
        // friends list.
        TestHost.await(() -> rows().size() < 3);
        assertTrue(rows().contains("Trio:2"));
        TextView badge = (TextView) main.findViewById(R.id.text_badge);
        // The badge sums the unseen counts of the recent rows: 11 for Bob plus 2 for Trio gives
        // 13.
        assertEquals("13", badge.getText().toString());

        TestHost.click(row("Trio:2"));
        Intent conversation = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsListActivity.class.getName(), conversation.getComponent().getClassName());
        // The intent marks the opened conversation as a group.
        assertEquals(PostsListActivity.TYPE_GROUP, conversation.getIntExtra(PostsListActivity.EXTRA_ID_TYPE, 0));
    }

    @Test
    public void unfriendsFromLongPress() {
        showList(1);
        TestHost.await(() -> rows().contains("Dee"));
        longPress("Dee");
        // Item 0 of the long-press menu unfriends.
        chooseItem(0);
        TestHost.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Eve must still be present, so the wait fails if the list empties instead of reloading
        // without Dee.
        TestHost.await(() -> !rows().contains("Dee") && rows().contains("Eve"));
    }

    @Test
    public void renamesAndLeavesGroup() {
        showList(2);
        TestHost.await(() -> rows().contains("Club"));
        longPress("Club");
        chooseItem(0);
        // A one-letter name is refused in the dialog, which stays open.
        ((EditText) dialog().findViewById(R.id.rename)).setText("B");
        // "B" is one letter, below the two-letter minimum passed to the validation message below.
        TestHost.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dialog().isShowing());
        assertEquals(main.getString(R.string.validation_screen_name_min_length, 2),
                ((TextInputLayout) dialog().findViewById(R.id.rename_layout)).getError().toString());
        ((EditText) dialog().findViewById(R.id.rename)).setText("Book club");
        TestHost.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        TestHost.await(() -> rows().contains("Book club"));

        // Eve posts to the group; once Ann has left, its unseen post no longer counts in her badge.
        TestHost.post(TestHost.token("eve", "secret5"), "eve", "\"groups\":[\"" + CLUB + "\"]");
        longPress("Book club");
        // Item 1 of the group's long-press menu leaves the group.
        chooseItem(1);
        TestHost.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        awaitRows(Arrays.asList("Trio:2"));

        // Reopening the home screen replaces main and list, so the badge is read from a new
        // screen.
        openHome();
        showList(0);
        awaitRows(Arrays.asList("Bob:11", "Trio:2"));
        // The badge stays 13: Eve's post to the group Ann left adds nothing.
        assertEquals("13", ((TextView) main.findViewById(R.id.text_badge)).getText().toString());
    }

    /** An unsent post is dropped from the phone; PostSendTest resends one from here. */
    @Test
    public void abortsAnUnsentPost() {
        showList(2);
        TestHost.await(() -> rows().contains("Trio:2"));
        // The helper waits for the failure, so a failed unsent post exists in storage by the time
        // the row is checked.
        Post failed = sendWithoutImage();
        TestHost.await(() -> unsent() == 1);
        TestHost.click(row("unsent"));
        // Item 1 of the unsent row's menu drops the post.
        chooseItem(1);
        TestHost.await(() -> unsent() == 0);
        // first() emits null here, which shows the local row was deleted.
        assertNull(main.getBaseApplication().getMainDatabase().queryPost(failed.id).toBlocking().first());
    }

    private long unsent() {
        // Counts rows rather than checking for one, so a leftover unsent row from another source
        // would make the counts differ.
        return rows().stream().filter("unsent"::equals).count();
    }

    /** Sends a post to Bob as the recipients screen does, before its image is written: it fails. */
    private Post sendWithoutImage() {
        Post post = new Post();
        post.type = PostType.IMAGE;
        // The file in the cache directory is never written, so sending the post fails.
        post.imageUri = Uri.fromFile(new File(main.getCacheDir(), "post.jpg"));
        post.owner = new User();
        post.owner.id = PreferenceUtils.getAccountId(main);
        post.friends = new ArrayList<>(Collections.singletonList(BOB));
        post.groups = new ArrayList<>();
        // subscribe() starts the send without waiting; the wait below watches the same Post
        // object, whose status the send updates.
        new PostSendUtils(main.getBaseApplication().getMainDatabase(), main.getBaseApplication().getPostDataManager(),
                AuthorizedNetworkManager.getInstance().getService()).saveAndSend(post).subscribe();
        TestHost.await(() -> post.status == Post.STATUS_ERROR);
        return post;
    }

    private void awaitRows(List<String> expected) {
        try {
            // A timeout raises AssertionError; the catch turns it into a failure that prints the
            // expected and actual rows. If the rows match by then, the helper passes.
            TestHost.await(() -> rows().equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows());
        }
    }

    private void showList(int position) {
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(position);
    }

    private void longPress(String name) {
        row(name).performLongClick();
        // Running the main looper's queued tasks lets the long-press dialog open before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseItem(int position) {
        // No view is passed; the position doubles as the row id.
        dialog().getListView().performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private View row(String text) {
        // If the text is missing, indexOf gives -1 and getChildAt returns null, so callers get
        // null instead of an exception.
        return list.getChildAt(rows().indexOf(text));
    }

    /** Each row's name, with ":count" while its unseen-post badge shows; "unsent" for an unsent post. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.text_username);
            // A row without a username view is taken to be the unsent post's row.
            if (name == null) {
                rows.add("unsent");
                continue;
            }
            TextView count = (TextView) row.findViewById(R.id.text_unseen_count);
            // The count is added only while its view is visible, so a conversation with no unseen
            // posts shows just its name.
            rows.add(name.getText() + (count.getVisibility() == View.VISIBLE ? ":" + count.getText() : ""));
        }
        return rows;
    }
}
