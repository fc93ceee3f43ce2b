package com.brararen.deeme.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A paged list that starts at the last page and loads the earlier ones down to page 1, as the
 * oldest rows at the end of its reversed layout come into view.
 */
public class InversedPagedBinderRecyclerView extends PagedBinderRecyclerView {
    private long currentPage;

    public InversedPagedBinderRecyclerView(Context context) {
        super(context);
    }

    public InversedPagedBinderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InversedPagedBinderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * currentPage is the number of the page loaded last.
     */
    @Override
    public void setUpPaging(long currentPage, long itemsPerPage) {
        this.currentPage = currentPage;
    }

    @Override
    protected long getNextPage() {
        return currentPage > 1 ? currentPage - 1 : 0;
    }
}
