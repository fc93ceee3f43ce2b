/*
 * Base RecyclerView holder for notification rows: it binds the shared image, title and message
 * views when constructed and keeps one user-related Rx subscription, which each new one replaces.
 */
package com.brararen.deeme.notifications.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brararen.deeme.R;

import rx.Subscription;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.notification_image)
    public ImageView image;
    @Bind(R.id.notification_title)
    public TextView title;
    @Bind(R.id.notification_text)
    public TextView message;

    private Subscription userSubscription;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        // Binding here also fills subclass fields, because ButterKnife picks the binder by the
        // object's runtime class.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Call again when the row is rebound; the old subscription is unsubscribed first, and null
     * just cancels it.
     */
    public void setUserSubscription(Subscription subscription) {
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }
        this.userSubscription = subscription;
    }
}
