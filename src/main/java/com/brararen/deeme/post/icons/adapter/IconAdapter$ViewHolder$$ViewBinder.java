/*
 * Binds an IconAdapter ViewHolder's views. bind finds the required image_icon view and assigns it
 * to imageIcon. unbind sets that field back to null.
 */
package com.brararen.deeme.post.icons.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class IconAdapter$ViewHolder$$ViewBinder<T extends IconAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, if the row layout lacks image_icon.
    view = finder.findRequiredView(source, R.id.image_icon, "field 'imageIcon'");
    target.imageIcon = finder.castView(view, R.id.image_icon, "field 'imageIcon'");
  }

  @Override public void unbind(T target) {
    target.imageIcon = null;
  }
}
