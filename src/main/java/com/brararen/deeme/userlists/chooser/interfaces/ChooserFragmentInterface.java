/*
 * Actions the chooser's host screen offers: showing errors, saving, sending, and showing or hiding
 * the group menu item.
 */
package com.brararen.deeme.userlists.chooser.interfaces;

public interface ChooserFragmentInterface {
	void showError(Throwable throwable);

	void savePost();

	void send();

	void updateGroupMenuItemVisibility(boolean visible);
}
