/*
 * Static helpers for the notification row that carries a post: onCreateViewHolder inflates the row
 * into its holder, and onBindViewHolder binds nothing itself.
 */
package com.brararen.deeme.notifications.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.notifications.view.NotificationWithPostHolder;

public final class NotificationWithPostBinder {

    /**
     * Private, so the class is used only through its static methods.
     */
    private NotificationWithPostBinder() { }

    public static NotificationWithPostHolder onCreateViewHolder(ViewGroup parent) {
        // Passing the parent with attachToRoot false resolves the row's layout params against it
        // without adding the view to the parent now.
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_notification_with_post, parent, false);

        return new NotificationWithPostHolder(itemView);
    }

    /**
     * Empty; the adapter sets the message and the post thumbnail after this call.
     */
    public static void onBindViewHolder(NotificationWithPostHolder holder, Notification notification) {

    }
}
