/*
 * Shows the posts of one conversation, either with a single user or with a group, as a grid that
 * loads older pages while scrolling and reloads on pull-to-refresh. The id and kind from
 * getInstance's arguments choose which PostDataManager calls run. A BroadcastsListState holds the
 * items and loading flags, and its change stream and the unseen-posts stream feed render and
 * adapter refreshes on the main thread. Both subscriptions start in onViewCreated and end in
 * onDestroyView. Between onResume and onPause the conversation is reported to the notifications
 * handler as the active chat.
 */
package com.brararen.deeme.post.list;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.notifications.tools.NativeNotificationsHandler;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.userlists.dialogs.DialogResendOptions;
import com.brararen.deeme.userlists.groups.dialogs.DialogConfirmLeave;
import com.brararen.deeme.userlists.groups.dialogs.DialogRenameGroup;
import com.brararen.deeme.userlists.inbox.UnseenPostsState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PostsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Argument keys written by getInstance and read back in onCreate.
	 */
	public static final String ARG_ID = "id";
	public static final String ARG_ID_TYPE = "type";
	public static final String SCREEN_NAME1 = "1on1 conversation";
	public static final String SCREEN_NAME2 = "Group conversation";

	/**
	 * Any type other than these two sets no screen name, title, menu, refresh or paging.
	 */
	public static final int TYPE_USER = 1;
	public static final int TYPE_GROUP = 2;

	public static final String KEY_GROUP_ID = "group_id";

	@Bind(R.id.layout_list)
	protected RecyclerView list;
	@Bind(R.id.layout_refresh)
	protected SwipeRefreshLayout refresh;
	@Bind(R.id.empty_list)
	protected TextView emptyListIndicator;

	/**
	 * Created in onCreate, so it outlives the view and is reattached each time onViewCreated runs.
	 */
	private PostsListAdapter adapter;

	private PostDataManager postDataManager;
	private UserDataManager userDataManager;
	private LinearLayoutManager layoutManager;

	/**
	 * User id for TYPE_USER, group id for TYPE_GROUP; used as the chat id, the posts key and the
	 * target of profile and group actions.
	 */
	private UUID listId;
	private int type;
	/**
	 * Assigned in onViewCreated, so loadMore and render must not run before the view exists.
	 */
	private BroadcastsListState state;
	private Subscription subscription;
	private UnseenPostsState unseenPostsState;
	private Subscription unseenPostsSubscription;

	/**
	 * Empty until the group's display name is read or a rename succeeds; handed to the rename
	 * dialog as the current name.
	 */
	private String groupName = "";

	/**
	 * type should be TYPE_USER or TYPE_GROUP, because every later branch checks only those two
	 * values.
	 */
	public static Fragment getInstance(UUID id, int type) {
		PostsListFragment fragment = new PostsListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_ID, id);
		bundle.putInt(ARG_ID_TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Requires the arguments set by getInstance.
		listId = (UUID) (getArguments().getSerializable(ARG_ID));
		type = getArguments().getInt(ARG_ID_TYPE);
		if (type == TYPE_USER) {
			screenName = SCREEN_NAME1;
		} else if (type == TYPE_GROUP) {
			screenName = SCREEN_NAME2;
		}
		unseenPostsState = getBaseApplication().getUnseenPostsDataManager().getUnseenPostsState();
		adapter = new PostsListAdapter(getContext(), PreferenceUtils.getAccountId(getContext()), unseenPostsState);
		// Row clicks reach onItemClick for the fragment's whole life, since the adapter and this
		// subscription are both made once here.
		adapter.getClickStream().subscribe(new Action1<BroadcastsListView.ItemClick>() {
			@Override
			public void call(BroadcastsListView.ItemClick itemClick) {
				onItemClick(itemClick);
			}
		});
		postDataManager = getBaseApplication().getPostDataManager();
		userDataManager = getBaseApplication().getUserDataManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared again in onPause, so the handler only sees this chat as active while the screen
		// is resumed.
		NativeNotificationsHandler.getInstance().setActiveChatId(listId);
		setTitle();
		// Redraws from the current state, which also applies any pending return position stored in
		// it.
		render();
	}

	@Override
	public void onPause() {
		NativeNotificationsHandler.getInstance().setActiveChatId(null);
		super.onPause();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_posts_list, container, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		int columnCount = getResources().getInteger(R.integer.column_count_list_posts);
		// GridLayoutManager extends LinearLayoutManager, which is why it fits the field and offers
		// the visible-position queries used in loadMore and render.
		layoutManager = new GridLayoutManager(getActivity(), columnCount);
		list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
		DefaultItemAnimator animator = new DefaultItemAnimator();
		// With change animations off, rows redrawn by the frequent notifyDataSetChanged calls
		// update in place without a change animation.
		animator.setSupportsChangeAnimations(false);
		list.setItemAnimator(animator);

		state = postDataManager.getPosts(listId.toString());
		subscription = state.getChangesStream()
		                    .observeOn(AndroidSchedulers.mainThread())
		                    .subscribe(new SimpleSubscriber<BroadcastsListStateEvent>() {
			                    @Override
			                    public void onNext(BroadcastsListStateEvent event) {
				                    // Data, post-changed and post-deleted events all rebuild the
				                    // whole list through render.
				                    if (event.type == BroadcastsListStateEvent.TYPE_DATA_CHANGED) {
					                    render();
				                    } else if (event.type == BroadcastsListStateEvent.TYPE_POST_CHANGED) {
					                    render();
				                    } else if (event.type == BroadcastsListStateEvent.TYPE_POST_DELETED) {
					                    render();
				                    } else if (event.type == BroadcastsListStateEvent.TYPE_LOADING_STATE_CHANGED) {
					                    // The footer loader shows only for paging loads; during a
					                    // refresh the swipe spinner shows instead. For example,
					                    // refreshing and loading both true gives no footer and a
					                    // spinning indicator.
					                    adapter.setLoading(!state.isRefreshing() && state.isLoading());
					                    adapter.notifyDataSetChanged();
					                    refresh.setRefreshing(state.isRefreshing());
				                    } else if (event.type == BroadcastsListStateEvent.TYPE_ERROR) {
														onError(event.throwable);
				                    }
			                    }
		                    });

		// The adapter already holds unseenPostsState, so a plain repaint is enough for rows to
		// pick up new seen flags.
		unseenPostsSubscription = unseenPostsState.subscribe(new SimpleSubscriber<Object>() {
			@Override
			public void onNext(Object o) {
				adapter.notifyDataSetChanged();
			}
		}, AndroidSchedulers.mainThread());

		// Runs on every view creation, so returning to this fragment reloads the first page.
		if (type == TYPE_USER) {
			postDataManager.refreshUserPosts(state, listId);
		} else if (type == TYPE_GROUP) {
			postDataManager.refreshGroupPosts(state, listId);
		}

		// Called on every scroll step; the guards in loadMore stop duplicate page requests.
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				loadMore();
			}
		});

		refresh.setOnRefreshListener(this);
		refresh.setColorSchemeResources(R.color.accent);
	}

	@Override
	public void onDestroyView() {
		// Ends both streams so no event touches views after they are released; onViewCreated
		// creates fresh ones.
		subscription.unsubscribe();
		unseenPostsSubscription.unsubscribe();
		super.onDestroyView();
	}

	private void loadMore() {
		// Requests a page only when nothing is loading or querying and more pages remain.
		if (!state.isLoading() && !state.isQuering() && !state.isCompleted()) {
			int top = layoutManager.findFirstVisibleItemPosition();
			// Fires once the top visible row is within 20 of the end: with 50 items, at first
			// visible position 31 or more.
			if (top > adapter.getItemCount() - 20) {
				if (type == TYPE_USER) {
					postDataManager.downloadUserPostsPage(state, listId);
				} else if (type == TYPE_GROUP) {
					postDataManager.downloadGroupPostsPage(state, listId);
				}
			}
		}
	}

	private void setTitle() {
		if (type == TYPE_GROUP) {
			setGroupTitle();
		} else if (type == TYPE_USER) {
			setUserTitle();
		}
	}

	/**
	 * Changes no title text here; it only makes the toolbar open the user's profile.
	 */
	private void setUserTitle() {
		getActivity().findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ActivityLaunchUtils.getProfileActivityIntent(getActivity(), listId);
				getActivity().startActivity(intent);
			}
		});
	}

	private void setGroupTitle() {
		getActivity().findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGroupMembers();
			}
		});
		// Uses the group's display name when set and remembers it for renaming; otherwise builds a
		// title from the database, the group id and the account id.
		getDatabaseHelper().queryUserGroup(listId)
		                   .flatMap(new Func1<Group, Observable<String>>() {
			                   @Override
			                   public Observable<String> call(Group group) {
				                   if (group != null && group.displayName != null) {
					                   groupName = group.displayName;
					                   return Observable.just(group.displayName);
				                   } else {
					                   return Utils.formGroupTitle(getDatabaseHelper(), listId, PreferenceUtils.getAccountId(getActivity()));
				                   }
			                   }
		                   })
		                   .observeOn(AndroidSchedulers.mainThread())
		                   .subscribe(new SimpleSubscriber<String>() {
			                   @Override
			                   public void onNext(String title) {
				                   // The result arrives asynchronously and may come after the
				                   // fragment has left its activity.
				                   if (getActivity() != null) {
					                   // An empty built title falls back to the empty_group
					                   // string.
					                   String s = TextUtils.isEmpty(title) ? getString(R.string.empty_group) : title;
					                   getActivity().setTitle(s);
				                   }
			                   }

			                   @Override
			                   public void onError(Throwable throwable) {
				                   // On failure the title is left as it was.
				                   throwable.printStackTrace();
			                   }
		                   });
	}

	private void render() {
		// Called first so each redraw can also start the next page when the user is already near
		// the end.
		loadMore();

		// The adapter gets its own copy of the state's items.
		List<AdapterItem> items = new ArrayList<>();
		items.addAll(state.getItems());
		adapter.setItems(items);
		adapter.setLoading(!state.isRefreshing() && state.isLoading());
		adapter.notifyDataSetChanged();

		// -1 means no pending position. With rows 4 to 11 visible and position 20 pending, the
		// list jumps so 20 is at the top; a visible position causes no scroll. Resetting to -1
		// applies it only once.
		if (state.getPostToReturn() != -1) {
			int position = state.getPostToReturn();
			if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition()) {
				layoutManager.scrollToPositionWithOffset(position, 0);
			}
			state.setPostToReturn(-1);
		}

		// Hidden while the first page is still loading, so an empty label shows only once the
		// state is complete with no items.
		if (state.isCompleted() && items.isEmpty()) {
			emptyListIndicator.setVisibility(View.VISIBLE);
		} else {
			emptyListIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only group conversations get the members, leave and rename actions.
		if (type == TYPE_GROUP) {
			inflater.inflate(R.menu.menu_group, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		onBackPressed();
		if (item.getItemId() == R.id.action_show_members) {
			showGroupMembers();
		} else if (item.getItemId() == R.id.action_leave_group) {
			DialogConfirmLeave.getInstance(getContext(), new DialogConfirmLeave.OnConfirmLeave() {
				@Override
				public void onConfirm() {
					// On success the conversation's unseen record is removed and the screen is
					// closed, but only if still attached.
					userDataManager.leaveGroup(listId, PreferenceUtils.getAccountId(getActivity()))
					               .observeOn(AndroidSchedulers.mainThread())
					               .subscribe(new SimpleSubscriber<Void>() {
						               @Override
						               public void onNext(Void item) {
							               if (getActivity() != null) {
								               getBaseApplication().getUnseenPostsDataManager().deleteUnseenConversation(listId);
								               getActivity().onBackPressed();
							               }
						               }
					               });
				}
			})
			          .show();
		} else if (item.getItemId() == R.id.action_rename_group) {
			// On success both groupName and the visible title take the new name, so a second
			// rename starts from it.
			DialogRenameGroup.getInstance(getContext(), listId, groupName, new DialogRenameGroup.OnRename() {
				@Override
				public void onRename(final UUID groupId, final String name) {
					userDataManager.updateGroupName(groupId, name)
					               .observeOn(AndroidSchedulers.mainThread())
					               .subscribe(new SimpleSubscriber<Void>() {
						               @Override
						               public void onNext(Void item) {
							               if (getActivity() != null) {
								               groupName = name;
								               getActivity().setTitle(name);
							               }
						               }
					               });

				}
			}).show();
		} else {
			// Items not handled here go to the superclass, whose return value is passed back.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void showGroupMembers() {
		Intent intent = ActivityLaunchUtils.getGroupMemberListActivity(getContext(), listId);
		getActivity().startActivity(intent);
	}

	/**
	 * Reports only while attached, but always stops the swipe spinner when the view is bound.
	 */
	public void onError(Throwable error) {
		if (getActivity() != null) {
			getBaseApplication().sendError(error);
		}
		if (refresh != null) {
			refresh.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		FlurryAnalytics.sendEvent("pull_to_refresh",
				"screen",
				screenName);
		// Turned on at once; it goes off through the loading-state event or onError.
		refresh.setRefreshing(true);
		refreshList();
	}

	private void refreshList() {
		if (type == TYPE_USER) {
			postDataManager.refreshUserPosts(state, listId);
		} else if (type == TYPE_GROUP) {
			postDataManager.refreshGroupPosts(state, listId);
		}
	}

	private void onItemClick(final BroadcastsListView.ItemClick itemClick) {
		// Other statuses than 2 and 0 ignore the click.
		final Post post = (Post) itemClick.item;
		// status 2: sending failed, offer to resend or drop the local post
		if (post.status == 2) {
			DialogResendOptions.getInstance(getContext(), new DialogResendOptions.OnUserActionListener() {
				@Override
				public void onResend() {
					postDataManager.resendPost(state, post);
				}

				@Override
				public void onAbort() {
					// The deletion result is ignored here; any list update has to come through the
					// state's change stream.
					postDataManager.deleteLocal(post)
					               .subscribe(new SimpleSubscriber());
				}
			}).show();
		} else if (post.status == 0) {
			showFullScreen(itemClick);
		}
	}

	private void showFullScreen(BroadcastsListView.ItemClick itemClick) {
		View photo = itemClick.holder.itemView;
		// Records which row was opened in the shared state before leaving.
		state.setPostToOpen(itemClick.position);
		Intent intent = ActivityLaunchUtils.getPostActivityIntent(getContext(), listId, type, ((Post) itemClick.item).id);
		// startActivity with an options bundle exists from API 16, so older devices open the post
		// without the thumbnail transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Bundle bundle = ActivityLaunchUtils.getAnimatedThumbActivityOptions(photo).toBundle();
			photo.getContext().startActivity(intent, bundle);
		} else {
			photo.getContext().startActivity(intent);
		}
	}

}
