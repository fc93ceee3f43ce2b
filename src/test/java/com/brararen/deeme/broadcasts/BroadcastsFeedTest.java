package com.brararen.deeme.broadcasts;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsFeedTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/broadcasts-seed.json");
    }

    @Test
    public void showsStaffPicksAndFriendsPagesRefreshesAndScrollsToTop() {
        MainActivity main = TestHost.home("ann", "secret1", 1);

        // Staff picks come first: the public profiles' broadcasts, most liked first.
        TestHost.await(() -> Gestures.owners(visibleList(main)).equals(Arrays.asList("Dee", "Fay")));

        // Friends: own, friends' and followed broadcasts, over pages of ten.
        TestHost.click(tab(main, R.id.broadcasts_list_tabs, 0));
        Gestures.settle(main.findViewById(R.id.content));
        TestHost.await(() -> visibleList(main).getAdapter().getItemCount() == 15);
        assertFalse(Gestures.owners(visibleList(main)).contains("Fay"));

        // Bob deletes a broadcast elsewhere; pulling the list down loads it again from page one,
        // and scrolling down loads the rest.
        TestHost.api(TestHost.token("bob", "secret2"), "DELETE", "api/v1/broadcasts/" + BroadcastOptionsTest.broadcastOf("bob"), null);
        Gestures.pull((View) visibleList(main).getParent());
        TestHost.await(() -> visibleList(main).getAdapter().getItemCount() == 10);
        visibleList(main).scrollToPosition(9);
        TestHost.await(() -> visibleList(main).getAdapter().getItemCount() == 14);

        // Tapping the broadcasts tab again goes back to the top.
        TestHost.await(() -> firstVisible(main) > 0);
        TestHost.click(tab(main, R.id.tabs, 1));
        Gestures.settle(main.findViewById(R.id.content));
        assertEquals(0, firstVisible(main));
    }

    static View tab(MainActivity main, int tabs, int position) {
        return ((ViewGroup) ((TabLayout) main.findViewById(tabs)).getChildAt(0)).getChildAt(position);
    }

    /**
     * The broadcast list on the page the tabs pager shows.
     */
    static BroadcastsListView visibleList(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.layout_tabs_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (ReflectionHelpers.<Integer>getField(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem()) {
                return (BroadcastsListView) pager.getChildAt(i).findViewById(R.id.layout_list);
            }
        }
        throw new AssertionError("no page shows");
    }

    private static int firstVisible(MainActivity main) {
        return ((GridLayoutManager) visibleList(main).getLayoutManager()).findFirstVisibleItemPosition();
    }
}
