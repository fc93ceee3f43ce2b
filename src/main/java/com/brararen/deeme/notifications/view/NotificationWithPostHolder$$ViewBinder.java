/*
 * Binds the thumbnail of a NotificationWithPostHolder after the base notification views, and
 * clears it on unbind.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class NotificationWithPostHolder$$ViewBinder<T extends NotificationWithPostHolder>
        extends NotificationViewHolder$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The base binder runs first, so a missing base view fails before the thumbnail lookup.
        super.bind(finder, target, source);
        target.thumbnail = (ImageView) finder.castView(finder.findRequiredView(
                source, R.id.thumbnail, "field 'thumbnail'"), R.id.thumbnail,
                "field 'thumbnail'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.thumbnail = null;
    }
}
