/*
 * Builds a themed list dialog titled with a user's screen name, with its items taken from a string
 * array resource. Choosing the item whose text matches the delete-user button string opens a
 * second confirmation dialog. The caller's listener is told to delete the user only after that
 * confirmation. Other items do nothing here. The private constructor leaves the static factory as
 * the only way to obtain the dialog.
 */
package com.brararen.deeme.users.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.brararen.deeme.R;
import com.brararen.deeme.models.User;

public class DialogRemoveUser extends AlertDialog {

    private DialogRemoveUser(Context context) {
        super(context);
    }

    public static AlertDialog getInstance(final Context context, final User user, final OnUserActionListener listener) {
        final String[] options = context.getResources().getStringArray(R.array.user_long_click_options);
        return new Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(user.screenName)
                .setItems(options, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The match is by displayed text, not by index, so an array entry
                                // must equal the delete-user string exactly for deletion to be
                                // reachable.
                                if (options[which].equals(context.getString(R.string.button_delete_user))) {
                                    DialogConfirmRemove.getInstance(context, user, new DialogConfirmRemove.OnConfirm() {
                                        @Override
                                        public void onConfirm(User user) {
                                            listener.onDelete(user);
                                        }
                                    }).show();
                                }
                            }
                        })
                .create();
    }

    /**
     * Invoked only after the user confirms removal in the second dialog.
     */
    public interface OnUserActionListener {
        void onDelete(User user);
    }
}
