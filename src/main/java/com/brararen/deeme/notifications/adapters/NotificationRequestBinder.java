/*
 * Inflates the friend-request row and wires its dismiss and accept buttons to the adapter's
 * dismissNotification and acceptFriendship. Those adapter methods pass each tap on to the dismiss
 * or accept listener, if one is set.
 */
package com.brararen.deeme.notifications.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.notifications.view.NotificationRequestHolder;

public final class NotificationRequestBinder {

    private NotificationRequestBinder() { }

    public static NotificationRequestHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_notification_requested, parent, false);

        return new NotificationRequestHolder(itemView);
    }

    public static void onBindViewHolder(
        final NotificationRequestHolder holder,
        final Notification notification,
        final NotificationsAdapter adapter,
        final int position) {

        // Both handlers pass the whole row view, not the tapped button, together with the position
        // given at bind time.
        holder.buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.dismissNotification(notification, holder.itemView, position);
            }
        });
        holder.buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                adapter.acceptFriendship(notification, holder.itemView, position);
            }
        });
    }
}
