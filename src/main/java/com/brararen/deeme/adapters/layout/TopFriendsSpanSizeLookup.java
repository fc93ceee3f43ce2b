/*
 * Makes each leading unsent-post row span the full grid width, and every later position take a
 * single column.
 */
package com.brararen.deeme.adapters.layout;

import android.support.v7.widget.GridLayoutManager;

import com.brararen.deeme.binders.post.UnsentPostInboxBinder;

public class TopFriendsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    private final int spanCount;
    private final UnsentPostInboxBinder unsentPostBinder;

    public TopFriendsSpanSizeLookup(int spanCount, UnsentPostInboxBinder unsentPostsAdapter)
    {
        this.spanCount = spanCount;
        unsentPostBinder = unsentPostsAdapter;
    }

    @Override
    public int getSpanSize(int position)
    {
        // The count is read on every call, so the layout follows changes to the binder's data set.
        return position < unsentPostBinder.getDataSet().size() ? spanCount : 1;
    }
}
