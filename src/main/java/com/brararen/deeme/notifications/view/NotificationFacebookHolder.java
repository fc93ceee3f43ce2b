/*
 * Notification row holder with an invite button, keeping at most one Rx subscription of its own
 * besides the base user subscription.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import com.brararen.deeme.R;

import rx.Subscription;

public class NotificationFacebookHolder extends NotificationViewHolder {
    @Bind(R.id.button_invite)
    public Button buttonInvite;

    private Subscription subscription;

    public NotificationFacebookHolder(View itemView) {
        super(itemView);
    }

    /**
     * Unsubscribes the previous subscription before keeping the new one, so a recycled row stops
     * getting updates meant for its earlier item; passing null only cancels.
     */
    public void setSubscription(Subscription subscription) {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        this.subscription = subscription;
    }
}
