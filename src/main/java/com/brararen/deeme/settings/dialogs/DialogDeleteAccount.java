/*
 * Asks for a reason and, when the red delete button is pressed, passes it to the settings
 * activity's onAccountDelete and closes. With autoDismiss off, each button closes the dialog
 * itself.
 */
package com.brararen.deeme.settings.dialogs;

import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.settings.SettingsActivity;

public class DialogDeleteAccount extends MaterialDialog
{

    protected DialogDeleteAccount(Builder builder)
    {
        super(builder);
    }

    public static MaterialDialog getInstance(final SettingsActivity context)
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.title_dialog_delete_account)
                .customView(R.layout.dialog_settings_delete_account, true)
                .positiveText(R.string.button_delete)
                .positiveColorRes(R.color.red)
                .negativeText(R.string.button_cancel)
                .autoDismiss(false)
                .callback(new ButtonCallback()
                {
                    @Override
                    public void onPositive(final MaterialDialog dialog)
                    {
                        View view = dialog.getView();
                        // The reason is not validated, so an empty field passes an empty string
                        // on.
                        String deleteReason = ((EditText) view.findViewById(R.id.edit_delete_reason)).getText().toString();

                        // Called before dismiss, so the activity receives the reason while the
                        // dialog is still showing.
                        context.onAccountDelete(deleteReason);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(final MaterialDialog dialog)
                    {
                        // Cancel has to dismiss explicitly because autoDismiss is off.
                        dialog.dismiss();
                    }
                });

        return new DialogDeleteAccount(builder);
    }
}
