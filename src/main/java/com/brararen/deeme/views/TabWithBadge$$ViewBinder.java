/*
 * Binds TabWithBadge's icon and badge fields to their child views by id. findRequiredView fails
 * with the given field description when a view is missing.
 */
package com.brararen.deeme.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class TabWithBadge$$ViewBinder<T extends TabWithBadge> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_icon, "field 'icon'");
    target.icon = finder.<ImageView>castView(view, R.id.tab_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.text_badge, "field 'badgeText'");
    target.badgeText = finder.<TextView>castView(view, R.id.text_badge, "field 'badgeText'");
  }

  /**
   * Clears the fields so the target keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.icon = null;
    target.badgeText = null;
  }
}
