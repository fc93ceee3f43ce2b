/*
 * Binds the views of a horizontal user list layout to the target's fields and attaches click
 * handling. Each lookup is required, so a missing id fails at bind time. The no-results text and
 * the retry text each get a debouncing listener that calls onNoResultsClick and onRetry. unbind
 * nulls every field that bind assigned, so the target no longer holds its views.
 */
package com.brararen.deeme.explore.lists;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;
import com.brararen.deeme.views.recyclerview.PagedRecyclerView;

@SuppressWarnings("unchecked")
public class BaseHorizontalUserList$$ViewBinder<T extends BaseHorizontalUserList> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.layout_list, "field 'list'");
        // castView checks the found view against the field's type and names the field in its error
        // if the type does not match.
        target.list = (PagedRecyclerView) finder.castView(view, R.id.layout_list, "field 'list'");
        // This view serves as both a field and a click target, so one lookup covers both.
        view = (View) finder.findRequiredView(source, R.id.no_results, "field 'noResults' and method 'onNoResultsClick'");
        target.noResults = (TextView) finder.castView(view, R.id.no_results, "field 'noResults'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNoResultsClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.retry_list, "field 'retry' and method 'onRetry'");
        target.retry = (TextView) finder.castView(view, R.id.retry_list, "field 'retry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRetry();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.explore_item_button, "field 'button'");
        target.button = (Button) finder.castView(view, R.id.explore_item_button, "field 'button'");
        view = (View) finder.findRequiredView(source, R.id.explore_item_header, "field 'header'");
        target.header = (TextView) finder.castView(view, R.id.explore_item_header, "field 'header'");
        view = (View) finder.findRequiredView(source, R.id.loading_list, "field 'loadingProgress'");
        target.loadingProgress = (ProgressBar) finder.castView(view, R.id.loading_list, "field 'loadingProgress'");
    }

    /**
     * Subclass binders call this through super, so the shared fields are cleared along with their
     * own.
     */
    @Override
    public void unbind(T target) {
        target.list = null;
        target.noResults = null;
        target.retry = null;
        target.button = null;
        target.header = null;
        target.loadingProgress = null;
    }
}
