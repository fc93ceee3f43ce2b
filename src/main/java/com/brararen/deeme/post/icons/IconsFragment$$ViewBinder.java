/*
 * Binds IconsFragment's views. bind looks up the required layout_icons_list view in the source,
 * casts it and assigns it to iconsList. unbind sets that field back to null.
 */
package com.brararen.deeme.post.icons;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class IconsFragment$$ViewBinder<T extends IconsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given field description when the id is missing, so the
    // field is never left silently null.
    view = finder.findRequiredView(source, R.id.layout_icons_list, "field 'iconsList'");
    target.iconsList = finder.castView(view, R.id.layout_icons_list, "field 'iconsList'");
  }

  @Override public void unbind(T target) {
    target.iconsList = null;
  }
}
