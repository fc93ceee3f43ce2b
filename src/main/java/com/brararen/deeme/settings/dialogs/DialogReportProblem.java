/*
 * Collects a free-text problem report and hands it to the settings activity's onProblemReport. An
 * empty report marks the field as required and keeps the dialog open, since autoDismiss is off; a
 * non-empty report is sent and the dialog closes. Editing the field clears the required message.
 */
package com.brararen.deeme.settings.dialogs;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.settings.SettingsActivity;
import com.brararen.deeme.tools.SimpleTextWatcher;

public class DialogReportProblem extends MaterialDialog
{

    protected DialogReportProblem(Builder builder)
    {
        super(builder);
    }

    public static MaterialDialog getInstance(final SettingsActivity context)
    {
        ButtonCallback callback = new ButtonCallback()
        {
            @Override
            public void onPositive(final MaterialDialog dialog)
            {
                View view = dialog.getView();

                // The text is read each time the button is pressed, so a corrected report is
                // picked up on the next press.
                String report = ((EditText) view.findViewById(R.id.edit_report)).getText().toString();
                final TextInputLayout reportLayout = (TextInputLayout) view.findViewById(R.id.edit_report_layout);

                ((EditText) view.findViewById(R.id.edit_report)).addTextChangedListener(new SimpleTextWatcher()
                {
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        reportLayout.setError(null);
                    }
                });
                // Only zero length fails, so a report made only of spaces is still sent.
                if (report.length() == 0)
                {
                    reportLayout.setError(context.getString(R.string.validation_field_required));
                } else
                {
                    context.onProblemReport(report);
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegative(final MaterialDialog dialog)
            {
                // Cancel has to dismiss explicitly because autoDismiss is off.
                dialog.dismiss();
            }
        };

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.title_dialog_report_problem)
                .customView(R.layout.dialog_settings_report_problem, true)
                .positiveText(R.string.button_send)
                .negativeText(R.string.button_cancel)
                .autoDismiss(false)
                .callback(callback);

        return new DialogReportProblem(builder);
    }
}
