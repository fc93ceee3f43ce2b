/*
 * Looks up the dismiss and accept image buttons of a NotificationRequestHolder after the base
 * binder fills the shared views, and clears all of them on unbind.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class NotificationRequestHolder$$ViewBinder<T extends NotificationRequestHolder>
        extends NotificationViewHolder$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        // findRequiredView throws if the id is absent from the row layout, and castView throws if
        // the view is not an ImageButton; the quoted field name appears in that error.
        target.buttonDismiss = (ImageButton) finder.castView(finder.findRequiredView(
                source, R.id.button_dismiss, "field 'buttonDismiss'"), R.id.button_dismiss,
                "field 'buttonDismiss'");
        target.buttonAccept = (ImageButton) finder.castView(finder.findRequiredView(
                source, R.id.button_accept, "field 'buttonAccept'"), R.id.button_accept,
                "field 'buttonAccept'");
    }

    @Override
    public void unbind(T target) {
        // Base fields are cleared first, then both buttons, so no view reference is left after
        // unbind.
        super.unbind(target);
        target.buttonDismiss = null;
        target.buttonAccept = null;
    }
}
