/*
 * Binds the layout_list child view of a BroadcastsListTab into its broadcastsList field and clears
 * that field on unbind, so the tab holds its list reference only between bind and unbind.
 */
package com.brararen.deeme.broadcasts.tabs;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.BroadcastsListView;

public class BroadcastsListTab$$ViewBinder
        <T extends BroadcastsListTab> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = finder.findRequiredView(source, R.id.layout_list,
                "field 'broadcastsList'");
        target.broadcastsList = finder.castView(view, R.id.layout_list,
                "field 'broadcastsList'");
    }

    @Override public void unbind(T target) {
        target.broadcastsList = null;
    }
}
