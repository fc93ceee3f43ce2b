/*
 * Builds a long-press menu for a group from a string array resource. Leave and rename each open a
 * follow-up dialog, and only that dialog's result reaches the listener.
 */
package com.brararen.deeme.userlists.groups.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Group;

import java.util.UUID;

public class DialogGroupMenu extends AlertDialog {
	private DialogGroupMenu(Context context) {
		super(context);
	}

	public static AlertDialog getInstance(final Context context,
			final Group group, final OnGroupActionListener listener) {
		final String[] options = context.getResources().getStringArray(
				R.array.group_long_click_options);
		return new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.AlertDialogCustom)).setItems(options,
				new OnClickListener() {
					// Options are matched by text against the leave and rename strings. Leaving
					// first asks for confirmation. Renaming opens the rename dialog prefilled with
					// the group's current display name. Any other entry just dismisses.
					public void onClick(DialogInterface dialog, int which) {
						if (options[which].equals(context
								.getString(R.string.button_leave_group))) {
							DialogConfirmLeave.getInstance(context,
									new DialogConfirmLeave.OnConfirmLeave() {
										public void onConfirm() {
											listener.onLeaveGroup(group.id);
										}
									}).show();
						} else if (options[which].equals(context
								.getString(R.string.button_rename_group))) {
							DialogRenameGroup.getInstance(context, group.id,
									group.displayName,
									new DialogRenameGroup.OnRename() {
										@Override
										public void onRename(UUID groupId,
												String name) {
											listener.onGroupRename(groupId,
													name);
										}
									}).show();
						} else {
							dialog.dismiss();
						}
					}
				}).create();
	}

	/**
	 * onLeaveGroup fires only after the user confirms. onGroupRename gets the id and name that the
	 * rename dialog hands back once the name has passed validation.
	 */
	public interface OnGroupActionListener {
		void onLeaveGroup(UUID groupId);

		void onGroupRename(UUID groupId, String displayName);
	}
}
