/*
 * Builds the dialog shown after a send fails, lists the options from a string array resource and
 * passes the user's choice to a listener.
 */
package com.brararen.deeme.userlists.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;

public class DialogResendOptions extends AlertDialog {
	private DialogResendOptions(Context context) {
		super(context);
	}

	/**
	 * The tapped entry is matched by its text against the try-again and abort strings, not by its
	 * index, so the array may list them in any order. Each match calls the listener first and then
	 * logs an analytics event. Any other entry only dismisses the dialog.
	 */
	public static AlertDialog getInstance(final Context context,
			final OnUserActionListener listener) {
		final String[] options = context.getResources().getStringArray(
				R.array.post_resend_options);
		return new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.AlertDialogCustom))
				.setTitle(R.string.sending_failed)
				.setItems(options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (options[which].equals(context
								.getString(R.string.text_try_again))) {
							listener.onResend();
							FlurryAgent.logEvent("resend_post");
						} else if (options[which].equals(context
							.getString(R.string.text_abort))) {
							listener.onAbort();
							FlurryAgent.logEvent("cancel_sending");
						} else {
							dialog.dismiss();
						}
					}
				}).create();
	}

	/**
	 * Receives the user's choice; neither method is called when some other entry is picked.
	 */
	public interface OnUserActionListener {
		void onResend();

		void onAbort();
	}
}
