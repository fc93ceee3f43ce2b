/*
 * Butter Knife binder that looks up three required child views of ChooserView by id, casts them
 * into its package-visible fields, and nulls those fields on unbind.
 */
package com.brararen.deeme.userlists.chooser;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.views.ScrollerView;

public class ChooserView$$ViewBinder<T extends com.brararen.deeme.userlists.chooser.ChooserView> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an error naming the field when the id is absent, and
		// castView fails when the view has the wrong type.
		view = (View) finder.findRequiredView(source, R.id.layout_list, "field 'recyclerView'");
		target.recyclerView = (RecyclerView) finder.castView(view, R.id.layout_list, "field 'recyclerView'");
		view = (View) finder.findRequiredView(source, R.id.scroller, "field 'scrollerView'");
		target.scrollerView = (ScrollerView) finder.castView(view, R.id.scroller, "field 'scrollerView'");
		view = (View) finder.findRequiredView(source, R.id.layout_refresh, "field 'refresh'");
		target.refresh = (SwipeRefreshLayout) finder.castView(view, R.id.layout_refresh, "field 'refresh'");
	}

	@Override
	public void unbind(final T target) {
		// Dropping the references lets the views be released after unbinding.
		target.recyclerView = null;
		target.scrollerView = null;
		target.refresh = null;
	}
}
