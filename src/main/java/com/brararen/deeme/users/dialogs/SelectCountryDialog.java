/*
 * Shows a themed single-choice list of countries from a string array resource, with one entry
 * preselected. Picking an entry reports the first two characters of that entry as a code, together
 * with its index, and then closes the dialog. One tap therefore both selects and dismisses.
 */
package com.brararen.deeme.users.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.brararen.deeme.R;

public class SelectCountryDialog extends AlertDialog {
    protected SelectCountryDialog(Context context) {
        super(context);
    }

    /**
     * selection is the index checked when the dialog opens, and -1 checks none.
     */
    public static AlertDialog getInstance(final Context context, int selection, final OnCountrySelectListener listener) {
        return new Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setSingleChoiceItems(R.array.countries, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        String countries[] = context.getResources().getStringArray(R.array.countries);
                        // Each entry must start with at least two characters that form its code.
                        // An entry "XY Name" at index 3 reports ("XY", 3), and an entry shorter
                        // than two characters makes substring throw.
                        listener.onCountrySelected(countries[position].substring(0, 2), position);
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    public interface OnCountrySelectListener {
        void onCountrySelected(String code, int position);
    }
}
