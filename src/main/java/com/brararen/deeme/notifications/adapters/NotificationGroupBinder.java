/*
 * Inflates the added-to-group row into the base NotificationViewHolder; the adapter chooses
 * between the titled and plain group text itself.
 */
package com.brararen.deeme.notifications.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.notifications.view.NotificationViewHolder;

public final class NotificationGroupBinder {

    /**
     * A private constructor blocks instances; the class only exposes static methods.
     */
    private NotificationGroupBinder() { }

    public static NotificationViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_notification_group, parent, false);

        return new NotificationViewHolder(itemView);
    }

    public static void onBindViewHolder(NotificationViewHolder holder, Notification notification) {

    }
}
