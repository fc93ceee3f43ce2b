/*
 * Friend list for one user, built on AbstractUserListFragment: pages come from the authorized
 * service's friends endpoint for the user id in the arguments, and clicks open that friend's
 * profile through the host FriendListActivity. The title reads as your own friends when the id is
 * the current account's, and names the other user otherwise.
 */
package com.brararen.deeme.users;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brararen.deeme.R;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.users.activities.FriendListActivity;

import java.util.UUID;

import rx.Observable;

public class FriendListFragment extends AbstractUserListFragment {

	public static final String ARG_USER_ID = "id";
	public static final String ARG_USER_NAME = "name";

	public static final String SCREEN_NAME = "Friend List";

	private UUID userId;
	private String name;

	public static Fragment newInstance(UUID userId, String userName) {
		FriendListFragment friendListFragment = new FriendListFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_USER_ID, userId);
		args.putString(ARG_USER_NAME, userName);
		friendListFragment.setArguments(args);
		return friendListFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the base onResume has started loading page 1; the host must be a
		// FriendListActivity.
		if (PreferenceUtils.isMe(getActivity(), userId)) {
			((FriendListActivity) getActivity()).setTitle(getString(R.string.title_your_friends));
		} else {
			((FriendListActivity) getActivity()).setTitle(getString(R.string.title_someone_friends, name));
		}
	}

	@Override
	protected void onUserClick(User item, View view) {
		((FriendListActivity) getActivity()).onShowUserProfile(item, view);
	}

	@Override
	protected Observable<PagedItems<User>> getUserObservable(long pageToLoad) {
		return AuthorizedNetworkManager.getInstance().getService().getUserFriends(userId, pageToLoad);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenName = SCREEN_NAME;
		// Read in onCreate so the id and name are ready before onResume loads the first page and
		// sets the title.
		userId = (UUID) getArguments().getSerializable(ARG_USER_ID);
		name = getArguments().getString(ARG_USER_NAME);
	}
}
