/*
 * Builds a themed, non-cancelable alert dialog titled with the broadcast string and showing the
 * caller's message. Its OK button stores false under the caller's preference key and then
 * dismisses the dialog.
 */
package com.brararen.deeme.tutorial.broadcast;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.brararen.deeme.R;
import com.brararen.deeme.tools.PreferenceUtils;

public class DialogBroadcastPage extends AlertDialog {

	private DialogBroadcastPage(Context context) {
		super(context);
	}

	public static AlertDialog getInstance(final Context context, final String tutorialKey,
	                                      @StringRes int text) {
		// Wrapping the context with AlertDialogCustom styles the dialog. Because
		// setCancelable(false) blocks back-press and outside taps, the user closes it with OK,
		// which runs the preference write.
		return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
				.setTitle(R.string.broadcast)
				.setMessage(text)
				.setCancelable(false)
				.setPositiveButton(R.string.tutorial_text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The caller's tutorialKey decides which flag is cleared here.
						PreferenceUtils.putBoolean(context, tutorialKey, false);
						dialog.dismiss();
					}
				})
				.create();
	}
}
