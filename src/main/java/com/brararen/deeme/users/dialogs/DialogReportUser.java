/*
 * Builds a themed dialog that holds a text field inflated from a layout, with send and cancel
 * buttons. The send button hands the field's current text to the caller's listener. Cancel is
 * given no listener, so it only closes the dialog. The EditText is looked up on the inflated view
 * before the builder runs, so the click handler reads the same instance that is shown.
 */
package com.brararen.deeme.users.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.brararen.deeme.R;

public class DialogReportUser extends AlertDialog {
    protected DialogReportUser(Context context) {
        super(context);
    }

    public static AlertDialog getInstance(final Context context, final OnReportListener listener) {
        View reportView = View.inflate(context, R.layout.dialog_settings_report_problem, null);
        // Declared final so the send handler can read its text when the button is clicked.
        final EditText reportText = (EditText) reportView.findViewById(R.id.edit_report);
        return new Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(context.getString(R.string.title_report_user))
                .setView(R.layout.dialog_settings_report_problem)
                .setView(reportView)
                .setPositiveButton(context.getString(R.string.button_send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The text is read at click time, so an empty field sends an empty string.
                        listener.onReport(reportText.getText().toString());
                    }
                })
                .setNegativeButton(context.getString(R.string.button_cancel), null)
                .create();
    }

    public interface OnReportListener {
        void onReport(String report);
    }
}
