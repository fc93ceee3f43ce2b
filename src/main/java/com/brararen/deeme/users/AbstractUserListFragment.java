/*
 * Base fragment that shows users a page at a time in a PagedRecyclerView inside a
 * SwipeRefreshLayout, with subclasses supplying the page source and the click action. The fragment
 * is itself the Observer for every load: onResume and pull-to-refresh request page 1, scrolling
 * requests later pages through onNewPage, and onNext or onError restores the refresh control.
 * Pull-to-refresh is disabled while a load runs and enabled again when it ends. Each row's button
 * sends a friend request, updating the row at once and correcting it when the server answers.
 */
package com.brararen.deeme.users;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.adapters.users.InvitableHorizontalUsersAdapter;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.views.recyclerview.PagedRecyclerView;

import java.util.UUID;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * This is a base class for displaying PagedList elements with pagination and refreshing.
 */
@Deprecated
public abstract class AbstractUserListFragment extends BaseFragment implements PagedRecyclerView.PageListener, SwipeRefreshLayout.OnRefreshListener, Observer<PagedItems<User>> {


	@Bind(R.id.layout_list)
	PagedRecyclerView list;

	@Bind(R.id.layout_refresh)
	SwipeRefreshLayout refreshLayout;

	public AbstractUserListFragment() {
	}

	@Override
	public void onCompleted() {

	}

	/**
	 * Reports the failure to the application, then, only while attached to an activity, stops the
	 * spinner and re-enables pull-to-refresh so the user can try again.
	 */
	@Override
	public void onError(Throwable e) {
		if (getBaseApplication() != null) {
			getBaseApplication().sendError(e);
		}
		if (getActivity() != null) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Blocks a second pull while page 1 loads; onNext or onError enables it again.
		refreshLayout.setEnabled(false);
		refreshLayout.setRefreshing(true);
		getUserObservable(1L)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this);
	}

	/**
	 * Returns the stream for one page, the first page being 1; results are delivered to this
	 * fragment on the main thread.
	 */
	protected abstract Observable<PagedItems<User>> getUserObservable(long pageToLoad);


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_paged_list, container, false);
	}


	@Override
	public void onViewCreated(View parent, Bundle savedInstanceState) {
		super.onViewCreated(parent, savedInstanceState);

		final InvitableHorizontalUsersAdapter adapter = new InvitableHorizontalUsersAdapter(getActivity());
		adapter.setItemClickListener(new AbstractAdapter.OnItemClickListener<User>() {
			@Override
			public void onItemClicked(User item, View view, int position) {
				onUserClick(item, view);
			}
		});
		if (getBaseApplication() != null) {
			final BaseApplication application = getBaseApplication();
			// Installed only when the application is available; the callbacks below use this
			// captured reference for error reports and the local user store.
			adapter.setOnItemButtonClickListener(new InvitableHorizontalUsersAdapter.OnItemButtonClickListener() {
				@Override
				public void onItemButtonClicked(View view, final int position) {
					view.setEnabled(false);
					final UUID userId = PreferenceUtils.getAccountId(getActivity());
					final User user = adapter.getItem(position);
					// Saved so an error can restore it: a status of 0 becomes -1 while pending,
					// then the server's value, or 0 again on failure.
					final int lastFriendshipStatus = user.friendshipStatus;
					// -1 marks the request as in progress
					user.friendshipStatus = -1;
					adapter.notifyItemChanged(position);
					AuthorizedNetworkManager.getInstance().getServiceWrapper().addFriend(userId, user.id)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new SimpleSubscriber<Integer>() {
								@Override
								public void onError(Throwable error) {
									application.sendError(error);
									user.friendshipStatus = lastFriendshipStatus;
									// The row is refreshed only while attached; the user object is
									// updated either way.
									if (getActivity() != null) {
										adapter.notifyItemChanged(position);
									}
								}

								@Override
								public void onNext(Integer friendshipStatus) {
									application.getUserDataManager().addFriend(PreferenceUtils.getAccountId(application), user.id, friendshipStatus);
									user.friendshipStatus = friendshipStatus;
									if (getActivity() != null) {
										adapter.notifyItemChanged(position);
									}
								}
							});

				}
			});
		}

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.accent);

		list.setAdapter(adapter);
		list.setPageListener(this);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

		list.setLayoutManager(layoutManager);
	}

	@Override
	public void onNext(PagedItems<User> userPagedItems) {
		// Results that arrive after the fragment is detached are dropped.
		if (getActivity() != null) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setEnabled(true);
			list.addPage(userPagedItems);
		}
	}

	@Override
	public boolean onNewPage(long pageToLoad) {
		// Paging waits while a refresh runs; returning false reports that no load was started.
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.setEnabled(false);
			getUserObservable(pageToLoad)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this);
			return true;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// Logs the event with a fixed screen label, whatever the subclass shows.
		FlurryAnalytics.sendEvent("pull_to_refresh", "screen", "Friend List");
		refreshLayout.setEnabled(false);
		refreshLayout.setRefreshing(true);
		getUserObservable(1L)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this);
	}

	protected abstract void onUserClick(User item, View sharedView);

}
