/*
 * Notification row holder adding nothing to its base holder's views.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;

public class NotificationAcceptHolder extends NotificationViewHolder {
    public NotificationAcceptHolder(View itemView) {
        super(itemView);
    }
}
