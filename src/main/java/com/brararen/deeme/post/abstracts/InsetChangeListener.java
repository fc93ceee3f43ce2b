/*
 * Mirrors one view's padding onto another on each global layout pass, and copies only when the
 * reference's padding differs from the last values copied. The four cached values start at zero,
 * so a reference with all-zero padding never triggers a copy until it gains some padding.
 */
package com.brararen.deeme.post.abstracts;

import android.view.View;
import android.view.ViewTreeObserver;

public class InsetChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View reference;
    private final View content;
    private int lastTopPadding;
    private int lastLeftPadding;
    private int lastRightPadding;
    private int lastBottomPadding;

    public InsetChangeListener(View reference, View content) {
        this.reference = reference;
        this.content = content;
    }

    /**
     * Zeroing the cache makes the next layout pass copy again, unless the reference's padding is
     * itself all zero.
     */
    public void reset() {
        lastTopPadding = 0;
        lastLeftPadding = 0;
        lastRightPadding = 0;
        lastBottomPadding = 0;
    }

    @Override
    public void onGlobalLayout() {
        if (lastTopPadding != reference.getPaddingTop()
                || lastLeftPadding != reference.getPaddingLeft()
                || lastRightPadding != reference.getPaddingRight()
                || lastBottomPadding != reference.getPaddingBottom()) {
            lastTopPadding = reference.getPaddingTop();
            lastLeftPadding = reference.getPaddingLeft();
            lastRightPadding = reference.getPaddingRight();
            lastBottomPadding = reference.getPaddingBottom();

            content.setPadding(lastLeftPadding, lastTopPadding, lastRightPadding, lastBottomPadding);
        }
    }
}
