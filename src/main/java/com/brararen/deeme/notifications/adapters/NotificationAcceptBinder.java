/*
 * Inflates the friendship-accepted row into a NotificationAcceptHolder; the adapter writes that
 * row's message text itself after calling onBindViewHolder.
 */
package com.brararen.deeme.notifications.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.notifications.view.NotificationAcceptHolder;

public class NotificationAcceptBinder {

    public static NotificationAcceptHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent is
        // still passed so layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_notification_accepted, parent, false);

        return new NotificationAcceptHolder(itemView);
    }

    public static void onBindViewHolder(NotificationAcceptHolder holder, Notification notification) {

    }
}
