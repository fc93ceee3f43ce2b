/*
 * Robolectric tests that open the conversation screen against a test host started from an inbox
 * seed and logged in as ann, then check what it lists and where its taps lead. Each test opens the
 * screen with the intent the inbox uses, waits on the RecyclerView's laid-out rows, and reads the
 * activities the screen starts from its shadow. The static helpers open and unseen are also used
 * by PostsPagerTest, which opens the same friend conversation before stepping into the pager.
 */
package com.brararen.deeme.post.list;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.post.PostCreateActivity;
import com.brararen.deeme.post.pager.PostsPagerActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.users.activities.GroupMemberListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A conversation with a friend or a group, opened from the inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PostsListTest {

    /**
     * Ids looked up in the seeded data: ANN is the logged-in account whose groups are queried
     * after leaving, BOB is the friend whose conversation is opened and TRIO is the group.
     */
    static final UUID ANN = UUID.fromString("10000000-0000-4000-8000-000000000001");
    static final UUID BOB = UUID.fromString("20000000-0000-4000-8000-000000000002");
    static final UUID TRIO = UUID.fromString("a0000000-0000-4000-8000-00000000000a");

    /**
     * Runs once before all tests of the class, so both tests use the host started from the same
     * seed file.
     */
    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/seed-inbox.json");
    }

    /**
     * Runs before each test, logging in before hostBoundServices is called.
     */
    @Before
    public void logIn() {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
    }

    @Test
    public void pagesBackThroughAFriendsPostsAndOpensThem() {
        PostsListActivity activity = open(BOB, PostsListActivity.TYPE_USER);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.layout_list);
        // 12 posts come in pages of 10; Bob's 11 are unseen, Ann's own one is not.
        TestHost.await(() -> list.getChildCount() == 12);
        assertEquals(11, unseen(list));

        // The first row opens the pager, checked only by the started intent's class.
        TestHost.click(list.getChildAt(0));
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostsPagerActivity.class.getName(), pager.getComponent().getClassName());

        // The floating button starts post creation with Bob as a one-element recipient list under
        // the user-id extra.
        TestHost.click(activity.findViewById(R.id.fab));
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostCreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(Collections.singletonList(BOB), create.getSerializableExtra("com.brararen.deeme.extra.user_id"));
    }

    @Test
    public void groupConversationListsItsPostsAndItsMenuShowsMembersRenamesAndLeaves() {
        PostsListActivity activity = open(TRIO, PostsListActivity.TYPE_GROUP);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.layout_list);
        TestHost.await(() -> list.getChildCount() == 2);
        assertEquals(2, unseen(list));
        // Kept on the phone under their group, where the next visit reads them first.
        assertEquals(2, activity.getBaseApplication().getMainDatabase().queryGroupPostsPage(TRIO, null, 10)
                .toBlocking().first().size());

        TestHost.click(activity.findViewById(R.id.fab));
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Collections.singletonList(TRIO), create.getSerializableExtra("com.brararen.deeme.extra.group_id"));

        shadowOf(activity).clickMenuItem(R.id.action_show_members);
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupMemberListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(TRIO, members.getSerializableExtra(GroupMemberListActivity.EXTRA_GROUP_ID));

        shadowOf(activity).clickMenuItem(R.id.action_rename_group);
        // Idling the main looper lets the rename dialog show before its field is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) dialog().findViewById(R.id.rename)).setText("Three");
        TestHost.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The title changes only once the rename has gone through, so the test polls for it.
        TestHost.await(() -> "Three".contentEquals(activity.getTitle()));

        // Confirming the leave dialog finishes the activity, and the server's first page of Ann's
        // groups must then hold no group with TRIO's id.
        shadowOf(activity).clickMenuItem(R.id.action_leave_group);
        TestHost.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        TestHost.await(activity::isFinishing);
        assertTrue(AuthorizedNetworkManager.getInstance().getService().getUserGroups(ANN, 1)
                .toBlocking().first().items.stream().noneMatch(g -> g.id.equals(TRIO)));
    }

    /**
     * Returns the most recently shown dialog, cast to the support AlertDialog; a dialog of another
     * type would throw ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the activity from the inbox's own launch intent; setup runs it through create, start
     * and resume, and visible attaches it so its views get laid out.
     */
    public static PostsListActivity open(UUID id, int type) {
        Intent intent = ActivityLaunchUtils.getInboxActivityIntent(RuntimeEnvironment.getApplication(), id, type);
        return Robolectric.buildActivity(PostsListActivity.class, intent).setup().visible().get();
    }

    /**
     * Counts only rows currently laid out as children, not all adapter items; a row without the
     * unseen dot, or with it hidden, adds nothing. With 12 children of which 11 show the dot, the
     * result is 11.
     */
    public static int unseen(RecyclerView list) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View dot = list.getChildAt(i).findViewById(R.id.image_unseen);
            count += dot != null && dot.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }
}
