/*
 * Binds the six view fields of a FacebookFriendsView to the views with matching ids and sends
 * clicks to its handlers. bind looks up each required view and casts it to the field's type. For
 * the no-results text, the retry text and the connect button it also attaches a click listener
 * that calls the matching target method. unbind is the reverse step for a bound target and sets
 * all six fields back to null.
 */
package com.brararen.deeme.explore.lists;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class FacebookFriendsView$$ViewBinder<T extends FacebookFriendsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener calls through target rather than view,
    // so reassigning view does not change which handler a click reaches.
    View view;
    view = finder.findRequiredView(source, R.id.layout_list, "field 'list'");
    target.list = finder.<RecyclerView>castView(view, R.id.layout_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.no_results, "field 'noResults' and method 'onNoResultsClick'");
    target.noResults = finder.<TextView>castView(view, R.id.no_results, "field 'noResults'");
    // DebouncingOnClickListener ignores a second click that arrives while the first is still being
    // handled, so a quick double tap calls onNoResultsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onNoResultsClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.retry_list, "field 'retry' and method 'onRetry'");
    target.retry = finder.<TextView>castView(view, R.id.retry_list, "field 'retry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onRetry(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.explore_item_button, "field 'button' and method 'onLinkWithFacebook'");
    target.button = finder.<Button>castView(view, R.id.explore_item_button, "field 'button'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onLinkWithFacebook(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.explore_item_header, "field 'header'");
    target.header = finder.<TextView>castView(view, R.id.explore_item_header, "field 'header'");
    view = finder.findRequiredView(source, R.id.loading_list, "field 'loadingProgress'");
    target.loadingProgress = finder.<ProgressBar>castView(view, R.id.loading_list, "field 'loadingProgress'");
  }

  /**
   * Only the fields are cleared. The listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.list = null;
    target.noResults = null;
    target.retry = null;
    target.button = null;
    target.header = null;
    target.loadingProgress = null;
  }
}
