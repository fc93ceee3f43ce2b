/*
 * Adds spacing around grid cells that come after the leading unsent-post rows of a RecyclerView
 * whose adapter is an ItemListBindAdapter. Rows before that count get no offset, and later cells
 * alternate which side gets the horizontal gap, so a two-column grid is spaced evenly whatever
 * number of rows sit above it.
 */
package com.brararen.deeme.adapters.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brararen.deeme.binders.ItemListBindAdapter;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration
{
    private final int vertical;
    private final int horizontal;

    public SpacesItemDecoration(int vertical, int horizontal)
    {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // The size of binder 0's data set is the number of leading rows that get no spacing; a
        // different adapter type throws ClassCastException.
        int unsentPostsCount = ((ItemListBindAdapter)parent.getAdapter()).getBinder(0).getDataSet().size();
        int position = parent.getChildAdapterPosition(view);

        if (position >= unsentPostsCount){
            // Adding the parity of the leading count makes the first grid cell always even. With 3
            // leading rows, position 3 gives (3+1)%2=0 (horizontal on the left) and position 4
            // gives 1 (horizontal on the right).
            if ((position + (unsentPostsCount % 2)) % 2 == 0)
            {
                outRect.left = horizontal;
                outRect.right = vertical;
            }
            else
            {
                outRect.left = vertical;
                outRect.right = horizontal;
            }
            outRect.bottom = vertical;
            outRect.top = vertical;
        }
    }
}
