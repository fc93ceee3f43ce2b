/*
 * Keeps the recipient chooser's selection state (selected user ids, selected group ids and a
 * broadcast flag) and mirrors it onto the view by list position. Clicks from the view toggle an id
 * in one selection list, update every matching row in the recents, groups and users lists, and
 * recompute whether the group menu item is shown. Data arrives as an array of three lists
 * (recents, groups, users) from the friend provider: from updateData, from refresh after both
 * providers' refresh streams finish, or whenever the shared users stream emits while a view is
 * attached. Each load drops selected ids missing from the new lists and then re-marks the rest.
 * setView with a view must come before updateData, refresh or a broadcast click, since these use
 * the view without a null check.
 */
package com.brararen.deeme.userlists.chooser;

import android.support.annotation.NonNull;

import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserControllerInterface;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserEventListener;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserFragmentInterface;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserViewInterface;
import com.brararen.deeme.userlists.providers.FriendModelInterface;
import com.brararen.deeme.userlists.providers.GroupModelInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class ChooserController implements ChooserEventListener, ChooserControllerInterface {
	private final ChooserFragmentInterface fragment;
	private final FriendModelInterface friendProvider;
	private final GroupModelInterface groupProvider;
	private final List<UUID> selectedGroups = new ArrayList<>();
	private final List<UUID> selectedUsers = new ArrayList<>();
	/**
	 * Last lists delivered by the list subscriber, null until the first load; indexes into them
	 * are the positions handed to the view, and the update helpers skip their work while these are
	 * null.
	 */
	private List<Group> groups;
	private boolean isBroadcastSelected;
	private List<User> users;
	private List<Object> recents;
	private ChooserViewInterface view;
	private Subscription newUsersStream;
	/**
	 * Shared stream passed in by the caller; while a view is attached, each emitted user triggers
	 * a full reload.
	 */
	private PublishSubject<User> usersStream;

	public ChooserController(final ChooserFragmentInterface fragment, final FriendModelInterface friendProvider, final GroupModelInterface groupProvider, PublishSubject<User> usersStream) {
		this.fragment = fragment;
		this.friendProvider = friendProvider;
		this.groupProvider = groupProvider;
		this.usersStream = usersStream;
	}

	@Override
	public void onUserClick(final Object view, final User item) {
		UUID uuid = item.id;
		boolean selected;

		// The return value of remove drives the toggle: an id that was present is removed and
		// becomes unselected, and an absent id is appended. With selectedUsers [a], clicking a
		// leaves [], and clicking b then gives [b].
		if (!selectedUsers.remove(uuid)) {
			selected = true;
		} else {
			selected = false;
		}

		if (selected) {
			selectedUsers.add(uuid);
		}

		// A user can show up both among the recents and in the users list, so both are updated.
		updateRecentSelection(uuid, selected);
		updateUserSelection(uuid, selected);
		updateGroupMenuItemVisibility();
	}

	@Override
	public void onGroupClick(final Object view, final Group item) {
		UUID uuid = item.id;
		boolean selected;

		if (!selectedGroups.remove(uuid)) {
			selected = true;
		} else {
			selected = false;
		}

		if (selected) {
			selectedGroups.add(uuid);
		}

		updateRecentSelection(uuid, selected);
		updateGroupSelection(uuid, selected);
		updateGroupMenuItemVisibility();
	}

	/**
	 * Recents mix User and Group objects, so each row is checked by type and id, and every
	 * matching row is updated, not just the first.
	 */
	private void updateRecentSelection(final UUID uuid, final boolean isSelected) {
		if (recents != null && view != null) {
			for (int i = 0; i < recents.size(); i++) {
				final Object recent = recents.get(i);
				if (recent instanceof User && ((User) recent).id.equals(uuid)) {
					view.updateRecentSelection(i, isSelected);
				} else if (recent instanceof Group && ((Group) recent).id.equals(uuid)) {
					view.updateRecentSelection(i, isSelected);
				}
			}
		}
	}

	private void updateGroupSelection(final UUID uuid, final boolean isSelected) {
		if (groups != null && view != null) {
			for (int i = 0; i < groups.size(); i++) {
				final Group group = groups.get(i);
				if (group.id.equals(uuid)) {
					view.updateGroupSelection(i, isSelected);
				}
			}
		}
	}

	private void updateUserSelection(final UUID uuid, final boolean isSelected) {
		if (users != null && view != null) {
			for (int i = 0; i < users.size(); i++) {
				final User user = users.get(i);
				if (user.id.equals(uuid)) {
					view.updateUserSelection(i, isSelected);
				}
			}
		}
	}

	/**
	 * Only marks rows as selected and never clears rows; used after a load or after the selection
	 * is replaced.
	 */
	private void updateUserSelection() {
		for (UUID uuid : selectedUsers) {
			updateRecentSelection(uuid, true);
			updateUserSelection(uuid, true);
		}
	}

	private void updateGroupSelection() {
		for (UUID uuid : selectedGroups) {
			updateRecentSelection(uuid, true);
			updateGroupSelection(uuid, true);
		}
	}

	private void updateSelection() {
		updateGroupSelection();
		updateUserSelection();
	}

	private void updateGroupMenuItemVisibility() {
		// Group creation is offered only for two or more users with no groups and no broadcast.
		// Two users and no groups shows the item, while adding one group hides it.
		boolean visible = !isBroadcastSelected() && selectedGroups.isEmpty() && selectedUsers.size() > 1;

		fragment.updateGroupMenuItemVisibility(visible);
	}

	@Override
	public void onSaveClick() {
		fragment.savePost();
	}

	@Override
	public void onBroadcastClick(final boolean isBroadcastSelected) {
		// The tutorial is asked for only when broadcast is turned on; the flag is stored
		// afterwards either way.
		if (isBroadcastSelected) {
			view.showBroadcastTutorial();
		}
		this.isBroadcastSelected = isBroadcastSelected;
		updateGroupMenuItemVisibility();
	}

	@Override
	public void updateData() {
		view.setRefreshing(true);

		// The number of recents to fetch comes from the view and is passed to the friend provider.
		int recentCount = view.getRecentCount();

		friendProvider.getFriendsObservable(recentCount)
		              .subscribe(getListSubscriber());
	}

	@Override
	public void setView(ChooserViewInterface view) {
		this.view = view;
		if (view != null) {
			this.view.setListener(this);

			// observeOn the main thread, because the reload this triggers touches the view.
			newUsersStream = usersStream.observeOn(AndroidSchedulers.mainThread())
			                            .subscribe(getNewUserSubscriber());
		} else {
			// Setting the view to null ends the subscription made by the earlier non-null call.
			newUsersStream.unsubscribe();
		}
	}

	@NonNull
	private Subscriber<User> getNewUserSubscriber() {
		return new SimpleSubscriber<User>() {
			@Override
			public void onNext(final User newUser) {
				// The new user's content is ignored; any emission reloads everything.
				updateData();
			}

			@Override
			public void onError(final Throwable e) {
				fragment.showError(e);
				if (view != null) {
					view.setRefreshing(false);
				}
			}
		};
	}

	@Override
	public void refresh() {
		view.setRefreshing(true);

		final int recentCount = view.getRecentCount();

		// concat runs the friend refresh and then the group refresh in sequence, and last waits
		// for both to complete before the lists are fetched once. If neither stream emits an item,
		// last signals an error that reaches onError.
		Observable.concat(friendProvider.getRefreshObservable(), groupProvider.getRefreshObservable())
		          .last()
		          .concatMap(new Func1<Void, Observable<List[]>>() {
			          @Override
			          public Observable<List[]> call(final Void aVoid) {
				          return friendProvider.getFriendsObservable(recentCount);
			          }
		          })
		          .subscribe(getListSubscriber());
	}

	@NonNull
	private SimpleSubscriber<List[]> getListSubscriber() {
		return new SimpleSubscriber<List[]>() {

			@Override
			public void onError(final Throwable e) {
				fragment.showError(e);
				if (view != null) {
					view.setRefreshing(false);
				}
			}

			@Override
			@SuppressWarnings ("unchecked")
			public void onNext(final List[] lists) {
				// Index 0 holds recents, 1 groups and 2 users. Stale ids are cleared against the
				// old lists before the fields are replaced, so the unselect calls use the old
				// positions.
				removeNonExistantItems(lists[1], lists[2]);

				recents = lists[0];
				groups = lists[1];
				users = lists[2];

				if (view != null) {
					view.setData(recents, groups, users);
					view.setRefreshing(false);
				}

				// Runs after setData so the positions match the new lists.
				updateSelection();
			}
		};
	}

	/**
	 * Remove selected items that do not appear in the list of objects provided.
	 *
	 * @param newGroupList List of new group objects. May not be null
	 * @param newUserList List of new user objects. May not be null
	 */
	private void removeNonExistantItems(final List<Group> newGroupList, final List<User> newUserList) {
		// Each selected id is searched linearly in the new list. Selected [a, c] with new users
		// [a, b] removes c. Removing through the iterator avoids the
		// ConcurrentModificationException that list.remove would raise during the loop.
		for (final Iterator<UUID> iterator = selectedUsers.iterator(); iterator.hasNext(); ) {
			final UUID uuid = iterator.next();
			boolean remove = true;
			for (final User user : newUserList) {
				if (uuid.equals(user.id)) {
					remove = false;
					break;
				}
			}

			if (remove) {
				updateRecentSelection(uuid, false);
				updateUserSelection(uuid, false);
				iterator.remove();
			}
		}

		for (final Iterator<UUID> iterator = selectedGroups.iterator(); iterator.hasNext(); ) {
			final UUID uuid = iterator.next();
			boolean remove = true;
			for (final Group group : newGroupList) {
				if (uuid.equals(group.id)) {
					remove = false;
					break;
				}
			}

			if (remove) {
				updateRecentSelection(uuid, false);
				updateGroupSelection(uuid, false);
				iterator.remove();
			}
		}

	}

	@Override
	public List<UUID> getSelectedUsers() {
		return selectedUsers;
	}

	@Override
	public List<UUID> getSelectedGroups() {
		return selectedGroups;
	}

	@Override
	public boolean isBroadcastSelected() {
		return isBroadcastSelected;
	}

	@Override
	public void setUserSelection(final List<UUID> userSelection) {
		selectedUsers.clear();
		selectedUsers.addAll(userSelection);
		selectedUsers.removeAll(Collections.singleton(null));
		updateUserSelection();
	}

	@Override
	public void setGroupSelection(final List<UUID> groupSelection) {
		selectedGroups.clear();
		selectedGroups.addAll(groupSelection);
		selectedGroups.removeAll(Collections.singleton(null));
		updateGroupSelection();
	}

	@Override
	public void createGroup() {
		// The provider receives the live selectedUsers list, which onNext clears later.
		groupProvider.createGroup(selectedUsers)
		             .subscribe(new SimpleSubscriber<Group>() {
			             @Override
			             public void onError(final Throwable e) {
				             fragment.showError(e);
			             }

			             @Override
			             public void onNext(final Group group) {
				             // The size is logged before the clear. The new group then replaces
				             // its members as the sole added recipient before sending.
				             FlurryAnalytics.sendEvent("group_create", "size", Integer.toString(selectedUsers.size()));
				             selectedUsers.clear();
				             selectedGroups.add(group.id);
				             fragment.send();
			             }
		             });
	}
}
