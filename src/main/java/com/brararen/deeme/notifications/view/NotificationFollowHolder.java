/*
 * Notification row holder adding nothing to its base holder's views.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;

public class NotificationFollowHolder extends NotificationViewHolder {
    public NotificationFollowHolder(View itemView) {
        super(itemView);
    }
}
