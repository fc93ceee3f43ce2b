/*
 * Builds a themed two-button alert that asks the user to confirm leaving a group and hands only
 * the confirming tap to a callback from the caller.
 */
package com.brararen.deeme.userlists.groups.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.brararen.deeme.R;

/**
 * The constructor is private, so getInstance is the only way to get this dialog, and it returns a
 * plain AlertDialog from the Builder rather than an instance of this class.
 */
public class DialogConfirmLeave extends AlertDialog {
	private DialogConfirmLeave(Context context) {
		super(context);
	}

	/**
	 * Asks before leaving a group; only the positive button reaches the listener.
	 */
	public static AlertDialog getInstance(Context context, final OnConfirmLeave listener) {
		return new Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
				.setMessage(R.string.leave_group_confirm)
				.setPositiveButton(R.string.button_leave_group, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm();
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

	public interface OnConfirmLeave {
		void onConfirm();
	}
}
