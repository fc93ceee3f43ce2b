/*
 * Contract for the chooser list view: it takes recents, groups and users plus a listener for its
 * events, sets checked states by list position, and shows the refresh indicator and broadcast
 * tutorial.
 */
package com.brararen.deeme.userlists.chooser.interfaces;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;

import java.util.List;

public interface ChooserViewInterface {
	void setData(List<Object> recents, List<Group> groups, List<User> users);

	void setListener(ChooserEventListener listener);

	void updateUserSelection(int position, boolean checked);

	void updateGroupSelection(int position, boolean checked);

	void showBroadcastTutorial();

	void setRefreshing(boolean refreshing);

	void updateRecentSelection(int position, boolean checked);

	int getRecentCount();
}
