/*
 * Reserves and paints grid lines. getItemOffsets leaves the divider's width to the right of each
 * cell outside the last column and its height below every cell, and onDraw paints the divider into
 * those same strips. A cell's column is its adapter position modulo columnCount.
 */
package com.brararen.deeme.adapters.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines for a grid of columnCount columns: the divider's width between columns and its height
 * under each row.
 */
public class IconDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int columnCount;

    public IconDividerItemDecoration(Drawable divider, int columnCount) {
        this.divider = divider;
        this.columnCount = columnCount;
    }

    private boolean isLastColumn(View view, RecyclerView parent) {
        // With 3 columns, position 5 gives 5 % 3 = 2, the last column, and position 4 gives 1.
        // This lines up only if positions count from the grid's first cell.
        return parent.getChildAdapterPosition(view) % columnCount == columnCount - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLastColumn(view, parent)) {
            outRect.right = divider.getIntrinsicWidth();
        }
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int right = child.getRight();
            if (!isLastColumn(child, parent)) {
                // Widening right also stretches the bottom strip drawn below, so it fills the
                // corner where the vertical and horizontal lines meet.
                right += divider.getIntrinsicWidth();
                divider.setBounds(child.getRight(), child.getTop(), right, child.getBottom());
                divider.draw(c);
            }
            // In the last column right stays at the cell's edge, so the bottom line stops there.
            divider.setBounds(child.getLeft(), child.getBottom(), right, child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
