/*
 * Builds a themed confirmation alert for removing one user from the friends list. It passes that
 * same user back to the caller's callback when the user confirms, and cancelling only closes the
 * alert.
 */
package com.brararen.deeme.users.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.brararen.deeme.R;
import com.brararen.deeme.models.User;

/**
 * The constructor is private, so getInstance is the only way to get this dialog, and it returns a
 * plain AlertDialog from the Builder rather than an instance of this class.
 */
public class DialogConfirmRemove extends AlertDialog {
    private DialogConfirmRemove(Context context) {
        super(context);
    }

    /**
     * Asks before removing the user from the friends; the message takes the screen name as a
     * format argument. Only the positive button reaches the listener.
     */
    public static AlertDialog getInstance(final Context context, final User user, final OnConfirm listener) {
        return new Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage(context.getString(R.string.remove_confirm, user.screenName))
                .setPositiveButton(R.string.button_delete_user, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands back the user captured when the dialog was built, so the listener
                        // learns which user to remove without keeping its own reference.
                        listener.onConfirm(user);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    public interface OnConfirm {
        void onConfirm(User user);
    }
}
