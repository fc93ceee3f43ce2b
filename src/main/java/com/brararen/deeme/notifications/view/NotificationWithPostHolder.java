/*
 * Notification row holder with a thumbnail view, keeping one post-related Rx subscription besides
 * the base user subscription.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.brararen.deeme.R;

import rx.Subscription;

public class NotificationWithPostHolder extends NotificationViewHolder {
    @Bind(R.id.thumbnail)
    public ImageView thumbnail;

    private Subscription postSubscription;

    public NotificationWithPostHolder(View itemView) {
        super(itemView);
    }

    /**
     * Unsubscribes the previous post subscription before keeping the new one, so a recycled row
     * stops getting updates for its earlier item; null only cancels.
     */
    public void setPostSubscription(Subscription subscription) {
        if (postSubscription != null) {
            postSubscription.unsubscribe();
        }
        this.postSubscription = subscription;
    }
}
