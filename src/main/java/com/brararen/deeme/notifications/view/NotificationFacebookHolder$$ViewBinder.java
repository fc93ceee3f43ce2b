/*
 * Binds the invite button of a NotificationFacebookHolder on top of the base notification views,
 * and clears it on unbind.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class NotificationFacebookHolder$$ViewBinder<T extends NotificationFacebookHolder>
        extends NotificationViewHolder$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The base binder runs first and fills image, title and message, so a missing base view
        // fails before the button lookup.
        super.bind(finder, target, source);
        target.buttonInvite = (Button) finder.castView(finder.findRequiredView(
                source, R.id.button_invite, "field 'buttonInvite'"), R.id.button_invite,
                "field 'buttonInvite'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.buttonInvite = null;
    }
}
