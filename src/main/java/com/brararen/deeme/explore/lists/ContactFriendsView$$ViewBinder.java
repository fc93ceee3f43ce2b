/*
 * Binds the contact friends view. It runs the base binding for the shared fields and list
 * handlers, then attaches a debouncing click listener to the action button that calls
 * onConnectClick. unbind only defers to the base, because this binder assigns no fields of its
 * own.
 */
package com.brararen.deeme.explore.lists;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

@SuppressWarnings("unchecked")
public class ContactFriendsView$$ViewBinder<T extends ContactFriendsView> extends BaseHorizontalUserList$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = (View) finder.findRequiredView(source, R.id.explore_item_button, "method 'onConnectClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConnectClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
    }
}
