/*
 * Displays the chooser as one RecyclerView whose single adapter holds five binders: broadcast,
 * recents, groups, users and save. Sticky headers and a fast scroller share one header provider.
 * Row clicks and pull-to-refresh are forwarded to a ChooserEventListener, which must be set before
 * any click or refresh arrives. The listener pushes data lists back and toggles checkboxes by
 * their position within each list.
 */
package com.brararen.deeme.userlists.chooser;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.brararen.deeme.R;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.SelectableBinder;
import com.brararen.deeme.binders.single.BroadcastBinder;
import com.brararen.deeme.binders.single.SaveBinder;
import com.brararen.deeme.binders.users.AllHeaderProvider;
import com.brararen.deeme.binders.users.GroupBinder;
import com.brararen.deeme.binders.users.RecentBinder;
import com.brararen.deeme.binders.users.UserBinder;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tutorial.broadcast.DialogBroadcastPage;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserEventListener;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserViewInterface;
import com.brararen.deeme.views.ScrollerView;

import java.util.List;

public class ChooserView extends FrameLayout implements ChooserViewInterface, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Filled by ButterKnife.bind in onFinishInflate; null before that.
	 */
	@Bind (R.id.layout_list)
	RecyclerView recyclerView;
	@Bind (R.id.scroller)
	ScrollerView scrollerView;
	@Bind (R.id.layout_refresh)
	SwipeRefreshLayout refresh;
	private ItemListBindAdapter adapter;
	/**
	 * Each selectable binder wraps a row binder and toggles the checkbox with the given id;
	 * positions refer to its own data set.
	 */
	private SelectableBinder<Object> selectableRecentBinder;
	private SelectableBinder<Group> selectableGroupBinder;
	private SelectableBinder<User> selectableUserBinder;
	private BroadcastBinder broadcastBinder;
	private ChooserEventListener listener;
	private AllHeaderProvider provider;

	/**
	 * Recents hold both users and groups, so the click is routed by runtime type; items of any
	 * other type are ignored.
	 */
	private final AbstractItemBinder.OnItemClickListener<Object> recentListener = new AbstractItemBinder.OnItemClickListener<Object>() {
		@Override
		public void onItemClicked(final Object item, final View view, final int position) {
			if (item instanceof User) {
				onUserClick(view, (User) item);
			} else if (item instanceof Group) {
				onGroupClick(view, (Group) item);
			}
		}
	};

	private final AbstractItemBinder.OnItemClickListener broadcastListener = new AbstractItemBinder.OnItemClickListener() {
		@Override
		public void onItemClicked(final Object item, final View view, final int position) {
			// Sends the broadcast binder's selection state as read at click time.
			listener.onBroadcastClick(broadcastBinder.isSelected());
		}
	};

	private final AbstractItemBinder.OnItemClickListener<Group> groupListener = new AbstractItemBinder.OnItemClickListener<Group>() {
		@Override
		public void onItemClicked(final Group item, final View view, final int position) {
			onGroupClick(view, item);
		}
	};

	private final AbstractItemBinder.OnItemClickListener<User> userListener = new AbstractItemBinder.OnItemClickListener<User>() {
		@Override
		public void onItemClicked(final User item, final View view, final int position) {
			onUserClick(view, item);
		}
	};

	private final AbstractItemBinder.OnItemClickListener saveListener = new AbstractItemBinder.OnItemClickListener() {
		@Override
		public void onItemClicked(Object item, View view, int position) {
			onSaveClick();
		}
	};

	public ChooserView(Context context) {
		super(context);

		init(context);
	}

	public ChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public ChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}

	@TargetApi (21)
	public ChooserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init(context);
	}

	/**
	 * Every constructor calls this before inflation finishes, so the adapter and provider already
	 * exist when onFinishInflate attaches them.
	 */
	private void init(final Context context) {
		adapter = new ItemListBindAdapter();

		broadcastBinder = new BroadcastBinder(adapter);
		broadcastBinder.setItemClickListener(broadcastListener);

		// All three selectable rows use the same layout and checkbox id, differing only in the
		// binder that fills them.
		RecentBinder recentBinder = new RecentBinder(getContext(), adapter, R.layout.item_user_horizontal_selectable);
		selectableRecentBinder = new SelectableBinder<Object>(adapter, recentBinder, R.id.checkbox);
		selectableRecentBinder.setItemClickListener(recentListener);

		GroupBinder groupBinder = new GroupBinder(getContext(), adapter, R.layout.item_user_horizontal_selectable);
		selectableGroupBinder = new SelectableBinder<Group>(adapter, groupBinder, R.id.checkbox);
		selectableGroupBinder.setItemClickListener(groupListener);

		UserBinder userBinder = new UserBinder(adapter, R.layout.item_user_horizontal_selectable);
		selectableUserBinder = new SelectableBinder<User>(adapter, userBinder, R.id.checkbox);
		selectableUserBinder.setItemClickListener(userListener);

		SaveBinder saveBinder = new SaveBinder(adapter);
		saveBinder.setItemClickListener(saveListener);

		adapter.addBinder(broadcastBinder);
		adapter.addBinder(selectableRecentBinder);
		adapter.addBinder(selectableGroupBinder);
		adapter.addBinder(selectableUserBinder);
		adapter.addBinder(saveBinder);

		// The same provider feeds the sticky header decoration and the scroller in
		// onFinishInflate.
		provider = new AllHeaderProvider(getContext(), adapter);
	}

	@Override
	public void setListener(ChooserEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void setData(final List<Object> recents, final List<Group> groups, final List<User> users) {
		selectableRecentBinder.setDataSet(recents);
		selectableGroupBinder.setDataSet(groups);
		selectableUserBinder.setDataSet(users);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void updateUserSelection(final int position, final boolean isSelected) {
		// The position is an index into the users list, not an adapter position.
		selectableUserBinder.setSelection(position, isSelected);
	}

	@Override
	public void updateRecentSelection(final int position, final boolean isSelected) {
		selectableRecentBinder.setSelection(position, isSelected);
	}

	@Override
	public void updateGroupSelection(final int position, final boolean isSelected) {
		selectableGroupBinder.setSelection(position, isSelected);
	}

	protected void onUserClick(final View view, final User item) {
		listener.onUserClick(view, item);
	}

	private void onSaveClick() {
		listener.onSaveClick();
	}

	protected void onGroupClick(final View view, final Group item) {
		listener.onGroupClick(view, item);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The bound fields are null until this call, so it must precede their use below.
		ButterKnife.bind(this);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(provider));
		recyclerView.setAdapter(adapter);
		DefaultItemAnimator animator = new DefaultItemAnimator();
		// With change animations off, a checkbox toggle redraws the row in place instead of
		// crossfading it.
		animator.setSupportsChangeAnimations(false);
		recyclerView.setItemAnimator(animator);

		scrollerView.setUp(recyclerView, provider);

		refresh.setOnRefreshListener(this);
		refresh.setColorSchemeResources(R.color.accent);
	}

	@Override
	public void showBroadcastTutorial() {
		// The dialog appears only while the stored preference under this key is true.
		if (PreferenceUtils.getBoolean(getContext(), "send_broadcast")) {
			DialogBroadcastPage.getInstance(getContext(), "send_broadcast", R.string.tutorial_text_description).show();
		}
	}

	@Override
	public void onRefresh() {
		FlurryAnalytics.sendEvent("pull_to_refresh", "screen", "Select Recipients");
		// The pull is logged first, then the listener reloads the data.
		listener.refresh();
	}

	@Override
	public void setRefreshing(final boolean isRefreshing) {
		// Swiping is disabled while loading so another pull cannot start a second refresh; passing
		// false turns it back on.
		refresh.setEnabled(!isRefreshing);
		refresh.setRefreshing(isRefreshing);
	}

	@Override
	public int getRecentCount() {
		// Read from preferences each time; the controller passes it to the friend provider as the
		// recents count.
		return PreferenceUtils.getRecentCount(getContext());
	}
}
