/*
 * Fills the image, title and message views of a NotificationViewHolder from the row's view tree
 * and nulls them on unbind; the subclass binders extend this one and call it first.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class NotificationViewHolder$$ViewBinder<T extends NotificationViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // source is the row view given to ButterKnife.bind, and each lookup throws when its id is
        // missing, so any row layout used with these holders needs notification_image,
        // notification_title and notification_text.
        target.image = (ImageView) finder.castView(finder.findRequiredView(
                source, R.id.notification_image, "field 'image'"), R.id.notification_image,
                "field 'image'");
        target.title = (TextView) finder.castView(finder.findRequiredView(
                source, R.id.notification_title, "field 'title'"), R.id.notification_title,
                "field 'title'");
        target.message = (TextView) finder.castView(finder.findRequiredView(
                source, R.id.notification_text, "field 'message'"), R.id.notification_text,
                "field 'message'");
    }

    @Override
    public void unbind(T target) {
        // Drops the view references only; subscriptions held by the holder are left as they are.
        target.image = null;
        target.title = null;
        target.message = null;
    }
}
