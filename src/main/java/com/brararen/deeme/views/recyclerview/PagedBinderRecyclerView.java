package com.brararen.deeme.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.single.ProgressBinder;

/**
 * A list over an ItemListBindAdapter that asks its PageListener for the next page when the last
 * rows come into view. A ProgressBinder added after the owner's binders shows the loader row. The
 * owner loads page 1 itself, then reports the total with setUpPaging and the end of each load with
 * notifyLoadingComplete.
 */
public class PagedBinderRecyclerView extends RecyclerView {
    /**
     * The next page is asked for once the last visible row is this close to the end.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private PageListener pageListener;
    private ProgressBinder progressBinder;
    private boolean loading;
    private long total;
    private long itemsPerPage;

    public PagedBinderRecyclerView(Context context) {
        super(context);
    }

    public PagedBinderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagedBinderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter must be an ItemListBindAdapter holding all its binders already.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        ItemListBindAdapter bindAdapter = (ItemListBindAdapter) adapter;
        progressBinder = new ProgressBinder(bindAdapter);
        bindAdapter.addBinder(progressBinder);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * total counts every row of the list, the loader row aside.
     */
    public void setUpPaging(long total, long itemsPerPage) {
        this.total = total;
        this.itemsPerPage = itemsPerPage;
    }

    public void notifyLoadingStarted() {
        loading = true;
        progressBinder.show();
    }

    public void notifyLoadingComplete() {
        loading = false;
        progressBinder.hide();
    }

    /**
     * The page to load next, or 0 once all are loaded. The pages fill the last binder before the
     * loader; rows of binders before it, such as SearchFragment's local results, count towards total
     * only. The page follows from the rows shown, so a reload of page 1 by the owner starts the
     * count over.
     */
    protected long getNextPage() {
        ItemListBindAdapter adapter = (ItemListBindAdapter) getAdapter();
        long loaded = adapter.getItemCount() - progressBinder.getItemCount();
        long paged = adapter.getBinder(adapter.getBinderList().indexOf(progressBinder) - 1)
                .getItemCount();
        return loaded < total ? paged / itemsPerPage + 1 : 0;
    }

    /**
     * Also called after a layout that changes the visible rows, so a list too short to scroll
     * still asks for the next page.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (pageListener != null && !loading) {
            long page = getNextPage();
            if (page > 0 && isNearEnd() && pageListener.onNewPage(page)) {
                notifyLoadingStarted();
            }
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
        boolean onNewPage(long page);
    }
}
