/*
 * Builds a themed confirmation dialog whose message is formatted with the user's screen name. The
 * positive button passes the same user object to the caller's unfollow callback, and the negative
 * button only dismisses. The dialog changes nothing itself, so the listener carries the whole
 * effect of confirming.
 */
package com.brararen.deeme.users.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.brararen.deeme.R;
import com.brararen.deeme.models.User;

public class DialogUnfollowUser extends AlertDialog {
    protected DialogUnfollowUser(Context context) {
        super(context);
    }

    public static AlertDialog getInstance(final Context context, final User user, final OnUserUnfollow listener) {

        return new Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage(context.getString(R.string.unfollow_confirm, user.screenName))
                .setPositiveButton(R.string.button_unfollow_user, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.unfollow(user);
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

    /**
     * Receives the user captured when the dialog was built.
     */
    public interface OnUserUnfollow {
        void unfollow(User user);
    }
}
