package com.brararen.deeme.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.brararen.deeme.adapters.users.AbstractUserAdapter;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;

/**
 * A user list that asks its PageListener for the next page when the last rows come into view. The
 * owner loads page 1 itself and hands every loaded page to addPage. The adapter must be an
 * AbstractUserAdapter. Its loader row stays off: InvitableHorizontalUsersAdapter can't bind one.
 */
public class PagedRecyclerView extends RecyclerView {
    /**
     * The next page is asked for once the last visible row is this close to the end.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private PageListener pageListener;
    private boolean loading;
    private long page;
    private long itemsPerPage;
    private long total;

    public PagedRecyclerView(Context context) {
        super(context);
    }

    public PagedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Page 1 replaces the rows, as after a refresh; later pages are appended.
     */
    public void addPage(PagedItems<User> items) {
        AbstractUserAdapter<?> adapter = (AbstractUserAdapter<?>) getAdapter();
        if (items.page == PagedItems.FIRST_PAGE) {
            adapter.setItems(items.items);
        } else {
            adapter.addItems(items.items);
        }
        page = items.page;
        itemsPerPage = items.itemsPerPage;
        total = items.total;
        loading = false;
    }

    /**
     * Also called after a layout that changes the visible rows, so a list too short to scroll
     * still asks for the next page.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        boolean hasNextPage = page > 0 && page * itemsPerPage < total;
        if (pageListener != null && !loading && hasNextPage && isNearEnd()) {
            loading = pageListener.onNewPage(page + 1);
        }
    }

    private boolean isNearEnd() {
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        return lastVisible >= getAdapter().getItemCount() - VISIBLE_THRESHOLD;
    }

    public interface PageListener {
        /**
         * Returns whether the load of that page started.
         */
        boolean onNewPage(long pageToLoad);
    }
}
