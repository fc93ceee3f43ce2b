/*
 * Holder for a row with no bound views, extending RecyclerView.ViewHolder directly rather than the
 * notification base holder.
 */
package com.brararen.deeme.notifications.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NotificationLoaderHolder extends RecyclerView.ViewHolder {
    public NotificationLoaderHolder(View itemView) {
        super(itemView);
    }
}
