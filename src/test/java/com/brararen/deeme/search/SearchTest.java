/*
 * A Robolectric test of user search, started from the home screen's menu against a host seeded
 * with a crowd of users. It logs in as ann, waits until her friends are stored locally, opens the
 * search activity from the intent the menu starts, then types into the toolbar's SearchView and
 * reads the names of the laid-out result rows. An empty query must give nothing; "pal" must list a
 * local friend first, then server results, which grow by a page as the list is scrolled, and the
 * last row opens that user's profile.
 */
package com.brararen.deeme.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.users.profile.UserProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching users from the home screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/crowd-seed.json");
    }

    /**
     * Reads a row's username; findViewHolderForAdapterPosition is null for a row not laid out, so
     * callers await the holder first.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_username))
                .getText().toString();
    }

    @Test
    public void findsLocalFriendsFirstThenPagesServerResultsAndOpensAProfile() throws InterruptedException {
        final MainActivity main = TestHost.home("ann", "secret1", MainActivityFragment.PAGE_PROFILE);
        // Searching depends on the local friends, so the test waits until all three are stored.
        TestHost.await(() -> main.getBaseApplication().getMainDatabase().queryFriends().toBlocking().first().size() == 3);
        shadowOf(main).clickMenuItem(R.id.action_search);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.layout_list);

        field.setQuery("", false);
        // Sleeps 400 ms of real time and then runs one await pass, so any delayed search would
        // have reported before the empty count is checked.
        Thread.sleep(400);
        TestHost.await(() -> true);
        assertEquals(0, list.getAdapter().getItemCount());

        field.setQuery("pal", false);
        TestHost.await(() -> list.getAdapter().getItemCount() == 21 && list.findViewHolderForAdapterPosition(1) != null);
        // pal01 is at positions 0 and 1: once among the local friends and again in the server's
        // results.
        assertEquals("pal01", name(list, 0));
        assertEquals("pal01", name(list, 1));
        // Scrolling to the last row loads the next page, growing the count from 21 to 26.
        list.scrollToPosition(20);
        TestHost.await(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(25);
        TestHost.await(() -> list.findViewHolderForAdapterPosition(25) != null);
        assertEquals("pal25", name(list, 25));

        TestHost.click(list.findViewHolderForAdapterPosition(25).itemView);
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent must carry the id the server gives for pal25.
        User pal = AuthorizedNetworkManager.getInstance().getService().getUserProfile("pal25").toBlocking().first();
        assertEquals(pal.id, profile.getSerializableExtra(UserProfileActivity.EXTRA_USER_ID));
    }
}
