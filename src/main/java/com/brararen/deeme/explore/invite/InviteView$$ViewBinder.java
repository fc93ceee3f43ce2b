/*
 * Wires the invite view's layout. It finds the required invite-friends button in the source and
 * routes its clicks to onInviteClick through a debouncing listener, so a burst of taps fires once.
 */
package com.brararen.deeme.explore.invite;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

@SuppressWarnings("unchecked")
public class InviteView$$ViewBinder<T extends InviteView> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.button_invite_friends, "method 'onInviteClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInviteClick();
            }
        });
    }

    /**
     * Nothing to clear here, because bind assigns no fields of the target.
     */
    @Override
    public void unbind(T target) {
    }
}
