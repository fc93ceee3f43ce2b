/*
 * Drives the inbox to a group's conversation and from there to its member list, which each test
 * then works on. openMembers runs before each test. It logs in ann on the home screen, picks
 * spinner entry 2 and opens the row named Club. It then builds the conversation from the intent
 * the home screen started and opens the members screen through the conversation's show-members
 * menu item. One test befriends Fay from her row; the other adds Bob through the user picker and
 * passes the picker's result back to the members screen. names reads only rows that have been laid
 * out, and the h1000dp qualifier gives a tall screen, so enough rows are laid out for the names to
 * be found.
 */
package com.brararen.deeme.users;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.userlists.picker.UserPickerActivity;
import com.brararen.deeme.users.activities.GroupMemberListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A group's members, reached from the inbox through the group's conversation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupMembersTest {

    /**
     * Profile id used to read Fay's friendship status from the server after the request sent from
     * her row.
     */
    private static final UUID FAY = UUID.fromString("60000000-0000-4000-8000-000000000006");

    /**
     * Set by openMembers before each test, together with list.
     */
    private GroupMemberListActivity members;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/seed-inbox.json");
    }

    @Before
    public void openMembers() {
        MainActivity main = TestHost.home("ann", "secret1", 0);
        RecyclerView groups = (RecyclerView) main.findViewById(R.id.layout_list);
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(2);
        // The Club row is found by its displayed name and clicked only once it has been laid out.
        TestHost.await(() -> names(groups).contains("Club"));
        TestHost.click(groups.getChildAt(names(groups).indexOf("Club")));
        PostsListActivity conversation = Robolectric.buildActivity(PostsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The menu click makes the conversation start the member list; that intent builds it, and
        // visible() attaches its window so the list lays out rows.
        shadowOf(conversation).clickMenuItem(R.id.action_show_members);
        members = Robolectric.buildActivity(GroupMemberListActivity.class,
                shadowOf(conversation).getNextStartedActivity()).setup().visible().get();
        list = (RecyclerView) members.findViewById(R.id.list);
    }

    @Test
    public void listsMembersAndBefriendsOne() {
        TestHost.await(() -> names(list).containsAll(java.util.Arrays.asList("Ann", "Eve", "Fay")));
        TextView invite = (TextView) list.getChildAt(names(list).indexOf("Fay")).findViewById(R.id.button_invite);
        TestHost.click(invite);
        // invite is the view found before the click, and the test waits for that same view's text
        // to become button_requested.
        TestHost.await(() -> members.getString(R.string.button_requested).contentEquals(invite.getText()));
        assertEquals(1, AuthorizedNetworkManager.getInstance().getService().getUserProfile(FAY)
                .toBlocking().first().friendshipStatus);
    }

    @Test
    public void addsMembersThroughThePicker() {
        TestHost.await(() -> names(list).contains("Eve"));
        // Child 0 is expected to start the user picker for a result, rather than act as a member's
        // row.
        TestHost.click(list.getChildAt(0));
        Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
        UserPickerActivity picker = Robolectric.buildActivity(UserPickerActivity.class, pick).setup().visible().get();
        RecyclerView friends = (RecyclerView) picker.findViewById(R.id.user_list);
        TestHost.await(() -> names(friends).contains("Bob"));
        TestHost.click(friends.getChildAt(names(friends).indexOf("Bob")));
        // Once Bob is selected, add_members must finish the picker with RESULT_OK.
        TestHost.click(picker.findViewById(R.id.add_members));
        TestHost.await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result reaches the members screen only through receiveResult, here with
        // null data; the list is then expected to show Bob.
        shadowOf(members).receiveResult(pick, Activity.RESULT_OK, null);
        TestHost.await(() -> names(list).contains("Bob"));
    }

    /**
     * Collects the username text of each laid-out row in child order, so an index here matches
     * getChildAt. A row without text_username adds null, which keeps the indexes aligned; rows
     * that are not laid out are absent.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.text_username);
            names.add(name == null ? null : name.getText().toString());
        }
        return names;
    }
}
