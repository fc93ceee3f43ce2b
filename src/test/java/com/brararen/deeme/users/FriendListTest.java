/*
 * Logs in as ann, opens Bob's profile, follows its friend count into his friend list, checks the
 * paging, and sends a friend request from the last row. The list must show a first page of 20
 * rows, then the remaining 7 after scrolling to row 19. The server is started once for the class
 * from a seed file. That data must give Bob 27 friends, with pal25 at position 26. The request is
 * checked both on the row's button and on pal25's profile as the server returns it.
 */
package com.brararen.deeme.users;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.users.activities.FriendListActivity;
import com.brararen.deeme.users.profile.UserProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's friend list, opened from the friend count on the profile, paged, with
 * a friend request sent from a row.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/crowd-seed.json");
    }

    @Test
    public void pagesBobsFriendsAndBefriendsOneFromItsRow() {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        // Bob's id is read from the server rather than written into the test, then passed to the
        // profile screen as EXTRA_USER_ID.
        User bob = AuthorizedNetworkManager.getInstance().getService().getUserProfile("bob").toBlocking().first();
        final UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                        .putExtra(UserProfileActivity.EXTRA_USER_ID, bob.id)).setup().get();
        // The friend-count layout is clicked only once it exists and is enabled, which the test
        // takes as the sign that the profile has loaded.
        TestHost.await(() -> profile.findViewById(R.id.layout_friend_list) != null
                && profile.findViewById(R.id.layout_friend_list).isEnabled());
        assertEquals("27", ((TextView) profile.findViewById(R.id.text_friend_count)).getText().toString());
        TestHost.click(profile.findViewById(R.id.layout_friend_list));
        Intent intent = shadowOf(profile).getNextStartedActivity();

        final FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, intent).setup().get();
        assertEquals(friends.getString(R.string.title_someone_friends, "Bob"), friends.getSupportActionBar().getTitle());
        final RecyclerView list = (RecyclerView) friends.findViewById(R.id.layout_list);
        // Row 19 is the last of the 20-row first page; scrolling to it is expected to bring the
        // next page, so the count grows from 20 to 27 (20 + 7).
        TestHost.await(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        TestHost.await(() -> list.getAdapter().getItemCount() == 27);

        list.scrollToPosition(26);
        // A view holder exists only for a bound row, so the test scrolls to row 26 and waits for
        // its holder before reading the invite button.
        TestHost.await(() -> list.findViewHolderForAdapterPosition(26) != null);
        TextView invite = (TextView) list.findViewHolderForAdapterPosition(26).itemView.findViewById(R.id.button_invite);
        TestHost.click(invite);
        // The request counts as done once the row's button reads button_requested; the button must
        // then be disabled, and the server must report friendshipStatus 1 for pal25.
        TestHost.await(() -> friends.getString(R.string.button_requested).equals(
                ((TextView) list.findViewHolderForAdapterPosition(26).itemView.findViewById(R.id.button_invite)).getText().toString()));
        assertFalse(list.findViewHolderForAdapterPosition(26).itemView.findViewById(R.id.button_invite).isEnabled());
        assertEquals(1, (int) AuthorizedNetworkManager.getInstance().getService().getUserProfile("pal25").toBlocking().first().friendshipStatus);
    }
}
