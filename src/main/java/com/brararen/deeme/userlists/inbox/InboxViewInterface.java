/*
 * Contract the inbox screen implements for its controller: it receives lists, unseen counts and
 * unsent posts, shows errors, the refresh indicator and the resend dialog, and handles navigation
 * after a tap.
 */
package com.brararen.deeme.userlists.inbox;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.User;
import com.brararen.deeme.userlists.dialogs.DialogResendOptions;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface InboxViewInterface {
	void updateRecents(List<Object> recents);

	void setAllFriendsData(List<Object> recents, List<Group> groups, List<User> users);

	void setTopFriends(List<TopFriend> list);

	void notifyDataSetChanged();

	void setGroups(List<Group> groups);

	void setRefreshing(boolean refreshing);

	void setTutorialVisibility(int visibility);

	/**
	 * The controller reads these two counts as limits for its top-friends and friends or recents
	 * queries, at the moment each query starts.
	 */
	long getTopFriendsCount();

	int getRecentCount();

	void showError(Throwable throwable);

	void onUserClick(User user, int position);

	void onGroupClick(Group group, int position);

	void setUnsentPosts(List<Post> posts);

	void showResendDialog(DialogResendOptions.OnUserActionListener userActionListener);

	void setUnseenPosts(Map<UUID, Integer> unseenPosts);

	void setUnseenPostsCount(int unseenPostsCount);
}
