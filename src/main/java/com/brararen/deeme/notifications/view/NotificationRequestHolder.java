/*
 * Notification row holder for requests, with dismiss and accept buttons that are filled when the
 * base constructor calls ButterKnife.bind.
 */
package com.brararen.deeme.notifications.view;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;

import com.brararen.deeme.R;

public class NotificationRequestHolder extends NotificationViewHolder {
    @Bind(R.id.button_dismiss)
    public ImageButton buttonDismiss;
    @Bind(R.id.button_accept)
    public ImageButton buttonAccept;

    public NotificationRequestHolder(View itemView) {
        super(itemView);
    }
}
