/*
 * Contract between the inbox screen and its controller: list loading and refresh, routing taps on
 * top friends, recents, users, groups and unsent posts, and the unfriend, leave and rename
 * actions.
 */
package com.brararen.deeme.userlists.inbox;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.User;

import java.util.UUID;

public interface InboxControllerInterface {

	void updateTopFriendsList();

	void updateAllFriendsList();

	void updateGroupsList();

	void onTopFriendClick(TopFriend topFriend, int position);

	/**
	 * Pass the view to start delivering data and null to stop.
	 */
	void setView(InboxViewInterface inboxFragment);

	void refreshAll();

	void onUserClick(User user, int position);

	void onGroupClick(Group group, int position);

	void onUnfriendRequest(User user);

	void refreshOrUpdate();

	void onUnsentPostClick(Post post, int position);

	void updateUnsentPosts();

	void onRecentClick(Object item, int position);

	void leaveGroup(UUID groupId);

	void renameGroup(UUID groupId, String name);
}
