/*
 * Inflates the followed row into a NotificationFollowHolder; the adapter sets the row's message
 * text itself.
 */
package com.brararen.deeme.notifications.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.notifications.view.NotificationFollowHolder;

public class NotificationFollowBinder {
    public static NotificationFollowHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row to the parent.
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_notification_followed, parent, false);

        return new NotificationFollowHolder(itemView);
    }

    public static void onBindViewHolder(NotificationFollowHolder holder, Notification notification) {}
}
