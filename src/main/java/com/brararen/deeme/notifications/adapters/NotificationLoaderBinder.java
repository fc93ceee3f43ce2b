/*
 * Inflates the progress-row layout into a NotificationLoaderHolder for a notifications list; the
 * row shows no data, so only creation is offered.
 */
package com.brararen.deeme.notifications.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.notifications.view.NotificationLoaderHolder;

/**
 * Static helper only; the loader row binds nothing.
 */
public final class NotificationLoaderBinder {

    private NotificationLoaderBinder() { }

    public static NotificationLoaderHolder onCreateViewHolder(ViewGroup parent) {
        // Passes the parent so layout params apply, but with attachToRoot false, because the list
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_progress, parent, false);

        return new NotificationLoaderHolder(itemView);
    }
}
