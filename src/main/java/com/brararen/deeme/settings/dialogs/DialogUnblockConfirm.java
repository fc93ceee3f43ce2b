/*
 * Builds a confirmation AlertDialog for unblocking a user, styled with AlertDialogCustom, with the
 * username filled into the message. The caller passes the list position it wants unblocked; the
 * positive button hands that position to UnblockConfirmListener, and cancel only dismisses. The
 * static getInstance builds the dialog.
 */
package com.brararen.deeme.settings.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.brararen.deeme.R;

public class DialogUnblockConfirm extends AlertDialog {
    private DialogUnblockConfirm(Context context) {
        super(context);
    }

    /**
     * Asks before unblocking the user at that list position; only the positive button reaches the
     * listener.
     */
    public static AlertDialog getInstance(final UnblockConfirmListener listener, String username, final int position, Context context) {
        // The ContextThemeWrapper applies the dialog style without changing the theme of the
        // caller's context.
        return new Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage(context.getString(R.string.unblock_confirm, username))
                .setPositiveButton(R.string.button_unblock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUnblockConfirm(position);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog; the listener is not told.
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Receives the position given to getInstance once the user confirms.
     */
    public interface UnblockConfirmListener {
        void onUnblockConfirm(int position);
    }
}
