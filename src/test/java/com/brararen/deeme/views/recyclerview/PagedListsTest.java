/*
 * Exercises the three paged RecyclerView kinds without a network. Each list gets real adapters
 * filled with generated users, a fixed layout size, and a page listener that records every page
 * number asked for. Scrolling is simulated by scrollToEnd. A page's arrival is simulated either by
 * addPage, or by adding rows, calling notifyLoadingComplete and notifying a data change. The
 * recorded numbers then show both which pages were asked for and how often.
 */
package com.brararen.deeme.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.brararen.deeme.R;
import com.brararen.deeme.adapters.users.InvitableHorizontalUsersAdapter;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.users.UserBinder;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

/**
 * The paging rules of the three paged lists, as a user scrolls them towards the rows still to load.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedListsTest {

    /**
     * Wrapped in AppTheme so the item layouts inflate under the app's theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty record.
     */
    private final List<Long> asked = new ArrayList<>();
    /**
     * The value the user list's listener returns. The first test sets it to false to refuse one
     * request.
     */
    private boolean accept = true;

    @Test
    public void aUserListAsksEachNextPageOnceNearItsEndAndNoneAfterTheLast() {
        PagedRecyclerView list = new PagedRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new InvitableHorizontalUsersAdapter(context));
        // A refused request, one where the listener returns false, is asked again on the next
        // scroll. An accepted request is not repeated until its page arrives.
        list.setPageListener(page -> {
            asked.add(page);
            return accept;
        });
        // Page 1 holds 20 rows out of 45 in all. Laying it out alone asks for nothing.
        list.addPage(new PagedItems<>(1, 20, users(20), 45));
        layout(list);
        assertEquals(Collections.emptyList(), asked);

        accept = false;
        scrollToEnd(list);
        accept = true;
        scrollToEnd(list);
        scrollToEnd(list);
        // Page 2 appears twice, once refused and once taken. The third scroll asks nothing because
        // page 2 is still pending.
        assertEquals(Arrays.asList(2L, 2L), asked);

        list.addPage(new PagedItems<>(2, 20, users(20), 45));
        scrollToEnd(list);
        // Page 3 brings the row count to 45 (20 + 20 + 5), the total, so the last scroll asks for
        // nothing more.
        list.addPage(new PagedItems<>(3, 20, users(5), 45));
        scrollToEnd(list);
        assertEquals(Arrays.asList(2L, 2L, 3L), asked);
    }

    @Test
    public void aBinderListPagesItsLastSectionOnlyAndStopsAtTheTotal() {
        PagedBinderRecyclerView list = new PagedBinderRecyclerView(context);
        ItemListBindAdapter adapter = new ItemListBindAdapter();
        UserBinder local = new UserBinder(adapter, R.layout.item_user_horizontal);
        UserBinder remote = new UserBinder(adapter, R.layout.item_user_horizontal);
        adapter.addBinder(local);
        adapter.addBinder(remote);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.setPageListener(page -> asked.add(page));
        // As SearchFragment shows them: its own rows first, then the server's pages, all counted.
        local.setDataSet(users(25));
        remote.setDataSet(users(20));
        // The total counts the 25 local rows plus 45 remote ones, in pages of 20, so the 20 remote
        // rows shown are page 1.
        list.setUpPaging(25 + 45, 20);
        adapter.notifyDataSetChanged();
        layout(list);

        scrollToEnd(list);
        scrollToEnd(list);
        // Page 2 is asked for only once, because the second scroll comes while it is still
        // loading.
        assertEquals(Collections.singletonList(2L), asked);

        remote.getDataSet().addAll(users(20));
        // notifyLoadingComplete clears the pending request so the next page can be asked for. At
        // 25 + 45 = 70 rows the total is reached, so page 3 is the last one asked for.
        list.notifyLoadingComplete();
        remote.notifyDataSetChanged();
        scrollToEnd(list);
        remote.getDataSet().addAll(users(5));
        list.notifyLoadingComplete();
        remote.notifyDataSetChanged();
        scrollToEnd(list);
        assertEquals(Arrays.asList(2L, 3L), asked);
    }

    @Test
    public void anInversedListAsksTheEarlierPagesTowardsItsStartDownToTheFirst() {
        InversedPagedBinderRecyclerView list = new InversedPagedBinderRecyclerView(context);
        ItemListBindAdapter adapter = new ItemListBindAdapter();
        UserBinder comments = new UserBinder(adapter, R.layout.item_user_horizontal);
        adapter.addBinder(comments);
        // The layout is reversed, so the list's end, where earlier pages are asked for, lies at
        // the top, and scrollToEnd scrolls up.
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
        list.setAdapter(adapter);
        list.setPageListener(page -> asked.add(page));
        comments.setDataSet(users(20));
        // With 3 as the first argument, the list asks for page 2 next. Each later call lowers the
        // argument by one, and at 1 nothing more is asked.
        list.setUpPaging(3, 20);
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(Collections.emptyList(), asked);

        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(Collections.singletonList(2L), asked);

        comments.getDataSet().addAll(users(20));
        list.notifyLoadingComplete();
        list.setUpPaging(2, 20);
        comments.notifyDataSetChanged();
        scrollToEnd(list);
        comments.getDataSet().addAll(users(20));
        list.notifyLoadingComplete();
        list.setUpPaging(1, 20);
        comments.notifyDataSetChanged();
        scrollToEnd(list);
        assertEquals(Arrays.asList(2L, 1L), asked);
    }

    /**
     * Scrolls back a little, then as far as the list goes towards its last adapter rows: down, or
     * up when reversed.
     */
    private static void scrollToEnd(RecyclerView list) {
        // Laying out first applies any pending data change before the scroll.
        layout(list);
        int towardsEnd = ((LinearLayoutManager) list.getLayoutManager()).getReverseLayout() ? -1 : 1;
        // The short step away from the end before the long step towards it makes every call
        // actually move the list, even when it already sits at its end.
        list.scrollBy(0, -50 * towardsEnd);
        list.scrollBy(0, 100000 * towardsEnd);
        layout(list);
    }

    private static void layout(RecyclerView list) {
        // A fixed 480 by 400 box, since a list with no parent gets no size of its own.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
    }

    private static List<User> users(int count) {
        List<User> users = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            User user = new User();
            // Random ids keep the rows distinct, while the names repeat across calls.
            user.id = UUID.randomUUID();
            user.username = "user" + i;
            users.add(user);
        }
        return users;
    }
}
