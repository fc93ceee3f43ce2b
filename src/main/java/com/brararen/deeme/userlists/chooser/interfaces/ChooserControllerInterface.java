/*
 * Contract for a chooser screen's controller: it takes a view, loads data, reports and presets
 * user and group selections, and creates groups.
 */
package com.brararen.deeme.userlists.chooser.interfaces;

import java.util.List;
import java.util.UUID;

public interface ChooserControllerInterface {
	void setView(ChooserViewInterface view);

	void updateData();

	List<UUID> getSelectedGroups();

	List<UUID> getSelectedUsers();

	boolean isBroadcastSelected();

	void setGroupSelection(List<UUID> groupIds);

	void setUserSelection(List<UUID> userIds);

	void createGroup();
}
