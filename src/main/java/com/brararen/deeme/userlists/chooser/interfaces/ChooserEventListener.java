/*
 * Callbacks a chooser view raises on refresh, on taps on users or groups, on save and on the
 * broadcast toggle.
 */
package com.brararen.deeme.userlists.chooser.interfaces;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;

public interface ChooserEventListener {
	void refresh();

	void onUserClick(Object view, User user);

	void onGroupClick(Object view, Group group);

	void onSaveClick();

	void onBroadcastClick(boolean selected);
}
