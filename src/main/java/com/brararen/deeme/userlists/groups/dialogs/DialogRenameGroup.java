/*
 * Builds a dialog with one text field for a new group name, checks the name when the done button
 * is pressed and reports only a valid name to a listener.
 */
package com.brararen.deeme.userlists.groups.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.tools.Validator;

import java.util.UUID;

public class DialogRenameGroup extends AlertDialog {
	protected DialogRenameGroup(Context context) {
		super(context);
	}

	/**
	 * The context must be a BaseActivity, because its layout inflater is used. The layout is
	 * inflated without a parent and then given to the dialog through setView.
	 */
	public static AlertDialog getInstance(final Context context,
			final UUID groupId, final String displayName,
			final OnRename listener) {
		final View dialogView = ((BaseActivity) context).getLayoutInflater()
				.inflate(R.layout.layout_rename_group, null);
		final EditText name = (EditText) dialogView
				.findViewById(R.id.rename);
		// A null or empty current name leaves the field blank; otherwise the field is prefilled
		// and the cursor is placed after the last character.
		if (!TextUtils.isEmpty(displayName)) {
			name.setText(displayName);
			name.setSelection(displayName.length());
		}
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(
				context, R.style.AlertDialogCustom))
				.setTitle(R.string.title_rename_group).setView(dialogView)
				.setPositiveButton(R.string.button_done, null)
				.setNegativeButton(R.string.button_cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// The positive button can be fetched only once the dialog is shown, so the handler is
		// installed here. If the validator returns a message, the dialog stays open and shows it
		// on the input layout; only a null result passes the name on and dismisses the dialog.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				Button b = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final TextInputLayout nameLayout = (TextInputLayout) dialogView
								.findViewById(R.id.rename_layout);
						String error = Validator.validateGroupName(context,
								name.getText().toString());
						if (error == null) {
							listener.onRename(groupId, name.getText()
									.toString());
							dialog.dismiss();
						} else {
							nameLayout.setError(error);
						}
					}
				});
			}
		});
		return dialog;
	}

	public interface OnRename {
		void onRename(UUID groupId, String displayName);
	}
}
