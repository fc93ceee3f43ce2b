/*
 * Drives the inbox screen by pulling top friends, recents, groups, users, unsent posts and
 * unseen-post counts from models and data managers and pushing the results to the attached view on
 * the main thread. setView with a view opens three live subscriptions, and setView with null
 * closes them; most methods read the view directly. A refresh either re-reads local data or, when
 * the sync timer requires it, first runs the friend and group network refreshes. Result handlers
 * check the view for null because results can arrive after it was detached.
 */
package com.brararen.deeme.userlists.inbox;

import android.support.annotation.NonNull;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.action.PostAction;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UnseenPostsDataManager;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.post.PostSendUtils;
import com.brararen.deeme.tools.sync.SyncTimerInterface;
import com.brararen.deeme.userlists.dialogs.DialogResendOptions;
import com.brararen.deeme.userlists.providers.FriendModelInterface;
import com.brararen.deeme.userlists.providers.GroupModelInterface;
import com.brararen.deeme.userlists.providers.TopFriendsModelInterface;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class InboxController implements InboxControllerInterface {
	private FriendModelInterface friendModel;
	private final TopFriendsModelInterface topFriendsModel;
	private GroupModelInterface groupModel;
	private PostDataManager postDataManager;
	private UserDataManager userDataManager;
	private UnseenPostsDataManager unseenPostsDataManager;
	private PostSendUtils postSendUtils;
	private InboxViewInterface view;
	/**
	 * Id passed to the unseen-post refreshes, the unsent-post query and group leave.
	 */
	private UUID userId;
	private SyncTimerInterface syncTimer;
	/**
	 * Kept so that setView(null) can close the subscriptions it opened.
	 */
	private Subscription userSubscription;
	private Subscription postSubscription;
	private Subscription unseenPostsSubscription;

	public InboxController(TopFriendsModelInterface topFriendsModel,
			FriendModelInterface friendModel, GroupModelInterface groupModel,
			PostDataManager postDataManager,
			UserDataManager userDataManager,
			UnseenPostsDataManager unseenPostsDataManager,
			PostSendUtils postSendUtils, SyncTimerInterface syncTimer,
			UUID userId) {
		this.topFriendsModel = topFriendsModel;
		this.friendModel = friendModel;
		this.groupModel = groupModel;
		this.postDataManager = postDataManager;
		this.userDataManager = userDataManager;
		this.unseenPostsDataManager = unseenPostsDataManager;
		this.postSendUtils = postSendUtils;
		this.syncTimer = syncTimer;
		this.userId = userId;
	}

	/**
	 * All three subscriptions deliver on the main thread. Unseen-post state changes update both
	 * the per-conversation counts and the total, post actions go to onPostAction, and each user
	 * emitted reloads top friends and all friends.
	 */
	@Override
	public void setView(InboxViewInterface view) {
		this.view = view;
		if(view == null) {
			unseenPostsSubscription.unsubscribe();
			postSubscription.unsubscribe();
			userSubscription.unsubscribe();
		} else {
			Scheduler scheduler = AndroidSchedulers.mainThread();
			unseenPostsSubscription = unseenPostsDataManager.getUnseenPostsState().subscribe(getUnseenPostsSubscriber() ,scheduler);
			postSubscription = postDataManager.subscribe(getPostSubscription() ,scheduler);
			userSubscription = userDataManager.getUserObservable().observeOn(scheduler).subscribe(getFriendAddedSubscription());
		}
	}

	/**
	 * The emitted item is ignored; on each emission the counts are read fresh from the state
	 * object.
	 */
	private Subscriber<Object> getUnseenPostsSubscriber() {
		return new SimpleSubscriber<Object>() {
			@Override
			public void onNext(Object item) {
				view.setUnseenPosts(unseenPostsDataManager.getUnseenPostsState().getUnseenPostsCounts());
				view.setUnseenPostsCount(unseenPostsDataManager.getUnseenPostsState().getUnseenPostsCount());
			}
		};
	}

	@Override
	public void updateTopFriendsList() {
		// The view's top-friends count limits the query, and this plain update leaves the refresh
		// indicator alone.
		topFriendsModel.getTopFriendsObservable(view.getTopFriendsCount()).subscribe(getTopFriendsUpdateSubscriber(false));
	}

	@Override
	public void updateAllFriendsList() {
		friendModel.getFriendsObservable(view.getRecentCount()).subscribe(getAllFriendsUpdateSubscriber());
	}

	@Override
	public void updateGroupsList() {
		groupModel.queryGroups().subscribe(getGroupsUpdateSubscriber());
	}

	@Override
	public void refreshAll() {
		// Steps run in this order: show the indicator and restart the sync timer, run the friend
		// and group refreshes, show all-friends data, then refresh top friends, whose subscriber
		// clears the indicator on success or error. Both counts are read from the view up front
		// and are fixed for this run. The unseen-post hard refresh is not part of the chain and
		// does not wait for its results.
		view.setRefreshing(true);
		syncTimer.resetFriendsSyncTimer();
		final long topFriendsCount = view.getTopFriendsCount();
		final int recentCount = view.getRecentCount();
		getRefreshAllFriendsObservable(recentCount).observeOn(
				AndroidSchedulers.mainThread()).flatMap(new Func1<List[], Observable<List<TopFriend>>>() {
			@Override
			public Observable<List<TopFriend>> call(final List[] lists) {
				updateAllFriends(lists);
				return getRefreshTopFriendsObservable(topFriendsCount);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(getTopFriendsUpdateSubscriber(true));
		hardRefreshUnseenPosts();
	}

    private void hardRefreshUnseenPosts() {
		unseenPostsDataManager.hardRefreshUnseenPosts(userId);
	}

	private void refreshUnseenPosts() {
		unseenPostsDataManager.refreshUnseenPosts(userId);
	}

	private Observable<List<TopFriend>> getRefreshTopFriendsObservable(long topFriendsCount) {
		return topFriendsModel.getRefreshTopFriendsObservable(topFriendsCount);
	}

	/**
	 * concat subscribes to the group refresh only after the friend refresh completes, and last()
	 * passes on just the final item. The friends query with the recents limit therefore runs once,
	 * after both refreshes are done. Its List[] holds recents, groups and users.
	 */
	private Observable<List[]> getRefreshAllFriendsObservable(final int recentCount) {
		return Observable.concat(friendModel.getRefreshObservable(), groupModel.getRefreshObservable()).last().concatMap(new Func1<Void, Observable<List[]>>() {
			@Override
			public Observable<List[]> call(Void aVoid) {
				return friendModel.getFriendsObservable(recentCount);
			}
		});
	}

	/**
	 * Example of the time test: a post with status 1 created 20 s ago gives created plus 30000 ms
	 * still ahead of now, so nothing happens. At 45 s that sum lies 15 s behind now, and the
	 * resend dialog opens. A null post or any other status is ignored.
	 */
	@Override
	public void onUnsentPostClick(final Post post, int position) {
		// Failed posts (2), or posts still sending (1) after 30 seconds, can be resent
		if(post != null && (post.status == 2
				|| (post.status == 1 && post.created.getTime() + 30 * 1000L < System.currentTimeMillis()))) {
			view.showResendDialog(new DialogResendOptions.OnUserActionListener() {
				@Override
				public void onResend() {
					// Resending resets the status to 1 and the creation time to now, so the
					// 30-second window starts over, and the list redraws before the send starts.
					post.status = 1;
					post.created = new Date();
					view.notifyDataSetChanged();
					postSendUtils.sendAndCreate(post).observeOn(AndroidSchedulers.mainThread())
							.subscribe(new SimpleSubscriber());
				}

				@Override
				public void onAbort() {
					// Aborting deletes only the local copy; a failure is shown if the view is
					// still attached.
					postDataManager.deleteLocal(post).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Integer>() {
						@Override
						public void onError(Throwable e) {
							if(view != null) {
								view.showError(e);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onTopFriendClick(TopFriend topFriend, int position) {
		// If both are set, the user wins; an entry with neither is ignored.
		if(topFriend.user != null) {
			onUserClick(topFriend.user, position);
		} else if(topFriend.group != null) {
			onGroupClick(topFriend.group, position);
		}
	}

	@Override
	public void onUserClick(User user, int position) {
		view.onUserClick(user, position);
	}

	@Override
	public void onGroupClick(Group group, int position) {
		view.onGroupClick(group, position);
	}

	@Override
	public void onRecentClick(Object item, int position) {
		// Items that are neither User nor Group are ignored.
		if(item instanceof User) {
			view.onUserClick((User)item, position);
		} else if(item instanceof Group) {
			view.onGroupClick((Group) item, position);
		}
	}

	@Override
	public void onUnfriendRequest(final User user) {
		// The follow-up steps run only after the unfriend call emits. A failed unfriend therefore
		// leaves the lists and the unseen conversation untouched and only shows the error.
		friendModel.unfriendUser(user)
				.flatMap(new Func1<User, Observable<User>>() {
					@Override
					public Observable<User> call(User u) {
						unseenPostsDataManager.deleteUnseenConversation(user.id);
						updateTopFriendsList();
						updateAllFriendsList();
						return Observable.just(user);
					}
				})
				.subscribe(getErrorSubscriber());
	}

	@Override
	public void refreshOrUpdate() {
		// Local lists and unsent posts are always reloaded first. The sync timer then chooses
		// between the full network refresh, which also hard-refreshes unseen posts, and a light
		// unseen-post refresh.
		updateTopFriendsList();
		updateAllFriendsList();
		updateGroupsList();
		updateUnsentPosts();
		if(syncTimer.isFriendsSyncRequired()) {
			refreshAll();
		} else {
			refreshUnseenPosts();
		}
	}

	@Override
	public void leaveGroup(final UUID groupId) {
		// The unseen conversation is deleted and top friends, all friends and groups are reloaded
		// only after leaving succeeds; just(null) gives the chain a value so it can continue to
		// the error subscriber.
		userDataManager.leaveGroup(groupId, userId).flatMap(new Func1<Void, Observable<?>>() {
			@Override
			public Observable<?> call(Void aVoid) {
				unseenPostsDataManager.deleteUnseenConversation(groupId);
				updateTopFriendsList();
				updateAllFriendsList();
				updateGroupsList();
				return Observable.just(null);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(getErrorSubscriber());
	}

	@Override
	public void renameGroup(UUID groupId, String name) {
		// Runs the same reloads as leaveGroup after the rename succeeds, but leaves unseen
		// conversations alone.
		userDataManager.updateGroupName(groupId, name).flatMap(new Func1<Void, Observable<?>>() {
			@Override
			public Observable<?> call(Void aVoid) {
				updateTopFriendsList();
				updateAllFriendsList();
				updateGroupsList();
				return Observable.just(null);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(getErrorSubscriber());
	}

	@NonNull
	private Subscriber<User> getFriendAddedSubscription() {
		return new SimpleSubscriber<User>() {
			@Override
			public void onNext(User user) {
				updateTopFriendsList();
				updateAllFriendsList();
			}
		};
	}

	@NonNull
	private Action1<PostAction> getPostSubscription() {
		return new Action1<PostAction>() {
			@Override
			public void call(PostAction postAction) {
				onPostAction(postAction);
			}
		};
	}

	private void onPostAction(PostAction postAction) {
		// Codes 1 and 3 reload recents. Codes 2, 5 and 6 reload unsent posts. Codes 7 and 9 reload
		// top friends, groups and recents. Any other code does nothing.
		switch (postAction.getAction()) {
			case 1:
			case 3:
				updateRecents();
				break;
			case 2:
			case 5:
			case 6:
				updateUnsentPosts();
				break;
			case 7:
			case 9:
				updateTopFriendsList();
				updateGroupsList();
				updateRecents();
				break;
		}
	}

	private void updateRecents() {
		// The view's recent count limits the query.
		friendModel.queryRecents(view.getRecentCount()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<List<Object>>(){
			@Override
			public void onError(Throwable throwable) {
				if (view != null) {
					view.showError(throwable);
				}
			}

			@Override
			public void onNext(final List<Object> items) {
				if (view != null) {
					view.updateRecents(items);
				}
			}
		});
	}

	@Override
	public void updateUnsentPosts() {
		postDataManager.getAllUnsentPosts(userId).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<List<Post>>() {
			@Override
			public void onError(Throwable throwable) {
				if (view != null) {
					view.showError(throwable);
				}
			}

			@Override
			public void onNext(final List<Post> list) {
				if (view != null) {
					view.setUnsentPosts(list);
				}
			}
		});
	}

	@NonNull
	private Subscriber<List<TopFriend>> getTopFriendsUpdateSubscriber(final boolean updateRefreshIndicator) {
		return new SimpleSubscriber<List<TopFriend>>() {
			@Override public void onError(Throwable throwable) {
				if (view != null) {
					if(updateRefreshIndicator) {
						view.setRefreshing(false);
					}
					view.showError(throwable);
				}
			}

			@Override
			public void onNext(final List<TopFriend> list) {
				if(view != null) {
					if (updateRefreshIndicator) {
						view.setRefreshing(false);
					}
					view.setTopFriends(list);
				}
			}
		};
	}

	@NonNull
	private SimpleSubscriber<List<Group>> getGroupsUpdateSubscriber() {
		return new SimpleSubscriber<List<Group>>() {
			@Override
			public void onError(Throwable throwable) {
				if (view != null) {
					view.showError(throwable);
				}
			}

			@Override
			public void onNext(final List<Group> groups) {
				if (view != null) {
					view.setGroups(groups);
				}
			}
		};
	}

	@NonNull
	private SimpleSubscriber<List[]> getAllFriendsUpdateSubscriber() {
		return new SimpleSubscriber<List[]>() {
			@Override
			public void onError(Throwable throwable) {
				if (view != null) {
					view.showError(throwable);
				}
			}

			@Override
			public void onNext(final List[] lists) {
				updateAllFriends(lists);
			}
		};
	}

	@NonNull
	private SimpleSubscriber<Object> getErrorSubscriber() {
		return new SimpleSubscriber<Object>() {
			@Override
			public void onError(Throwable throwable) {
				if (view != null) {
					view.showError(throwable);
				}
			}
		};
	}

	/**
	 * The index order is fixed: 0 recents, 1 groups, 2 users. The raw array elements are assigned
	 * to typed lists without checks.
	 */
	private void updateAllFriends(List[] lists) {
		List<Object> recents = lists[0];
		List<Group> groups   = lists[1];
		List<User> users     = lists[2];
		if(view != null) {
			view.setAllFriendsData(recents, groups, users);
		}
	}
}
