/*
 * Shows the inbox page as one RecyclerView that switches between three lists: a top-friends grid,
 * all friends with sticky headers and a side scroller, and groups with headers. A spinner owned by
 * the host activity picks the list, and the choice is remembered in preferences. onCreate builds
 * every binder, adapter, decoration and layout manager once, plus an InboxController;
 * onViewCreated makes this fragment the controller's view and applies the stored list. The
 * controller's results come back through the InboxViewInterface setters, which load data sets into
 * the binders and notify each adapter that uses them. Plain clicks go to the controller, while
 * long clicks open remove-user or group menus whose answers are also passed to the controller.
 */
package com.brararen.deeme.userlists;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.Bind;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.adapters.decorators.SpacesItemDecoration;
import com.brararen.deeme.adapters.layout.TopFriendsSpanSizeLookup;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.post.UnsentPostInboxBinder;
import com.brararen.deeme.binders.users.AllHeaderProvider;
import com.brararen.deeme.binders.users.GroupBinder;
import com.brararen.deeme.binders.users.RecentBinder;
import com.brararen.deeme.binders.users.TopFriendBinder;
import com.brararen.deeme.binders.users.UserBinder;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.post.PostSendUtils;
import com.brararen.deeme.userlists.dialogs.DialogResendOptions;
import com.brararen.deeme.userlists.groups.dialogs.DialogGroupMenu;
import com.brararen.deeme.userlists.inbox.InboxController;
import com.brararen.deeme.userlists.inbox.InboxControllerInterface;
import com.brararen.deeme.userlists.inbox.InboxViewInterface;
import com.brararen.deeme.userlists.providers.FriendModel;
import com.brararen.deeme.userlists.providers.GroupModel;
import com.brararen.deeme.users.dialogs.DialogRemoveUser;
import com.brararen.deeme.views.ScrollerView;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InboxFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        InboxViewInterface, SwipeRefreshLayout.OnRefreshListener, DialogRemoveUser.OnUserActionListener,
        MainActivity.AppBarLayoutListener, DialogGroupMenu.OnGroupActionListener {
    /**
     * Preference key for the last chosen list position: 0 top friends, 1 all friends, 2 groups; it
     * is read with default 0.
     */
    private static final String PREF_SELECTED_INBOX_LIST_TYPE = "inbox_list_type";

    @Bind(R.id.layout_refresh)
    protected SwipeRefreshLayout refresh;
    @Bind(R.id.layout_list)
    protected RecyclerView list;
    @Bind(R.id.scroller)
    protected ScrollerView scroller;
    @Bind(R.id.tutorial_explore)
    protected View tutorialLayout;
    private ArrayAdapter<String> adapter;
    /**
     * Position currently shown. It is set to -1 in onCreate, so the first onInboxTypeSelected call
     * always applies whatever position is stored.
     */
    private int selection;
    /**
     * These binders are shared between adapters: unsentPostBinder feeds all three, and groupBinder
     * feeds both the all-friends and groups adapters. A data change on one of them therefore needs
     * every adapter that holds it to be notified.
     */
    private UnsentPostInboxBinder unsentPostBinder;
    private TopFriendBinder topFriendBinder;
    private RecentBinder recentBinder;
    private UserBinder userBinder;
    private GroupBinder groupBinder;

    /**
     * Built in onCreate; it is given this fragment as its view in onViewCreated and loses it in
     * onDestroyView.
     */
    private InboxControllerInterface inboxController;

    private ItemListBindAdapter allFriendsAdapter;
    private ItemListBindAdapter topFriendsAdapter;
    private ItemListBindAdapter groupsAdapter;

    /**
     * The plain click listeners pass the item and its adapter position unchanged to the
     * controller.
     */
    private AbstractItemBinder.OnItemClickListener<Post> unsentPostClickListener = new AbstractItemBinder.OnItemClickListener<Post>() {
        @Override
        public void onItemClicked(Post item, View view, int position) {
            inboxController.onUnsentPostClick(item, position);
        }
    };

    private AbstractItemBinder.OnItemClickListener<TopFriend> topFriendClickListener = new AbstractItemBinder.OnItemClickListener<TopFriend>() {
        @Override
        public void onItemClicked(TopFriend item, View view, int position) {
            inboxController.onTopFriendClick(item, position);
        }
    };

    private AbstractItemBinder.OnItemClickListener<Object> recentClickListener = new AbstractItemBinder.OnItemClickListener<Object>() {
        @Override
        public void onItemClicked(Object item, View view, int position) {
            inboxController.onRecentClick(item, position);
        }
    };

    private AbstractItemBinder.OnItemClickListener<User> userClickListener = new AbstractItemBinder.OnItemClickListener<User>() {
        @Override
        public void onItemClicked(User item, View view, int position) {
            inboxController.onUserClick(item, position);
        }
    };

    private AbstractItemBinder.OnItemClickListener<Group> groupClickListener = new AbstractItemBinder.OnItemClickListener<Group>() {
        @Override
        public void onItemClicked(Group item, View view, int position) {
            inboxController.onGroupClick(item, position);
        }
    };

    private AbstractItemBinder.OnItemLongClickListener<Group> groupLongClickListener = new AbstractItemBinder.OnItemLongClickListener<Group>() {
        @Override
        public void onItemLongClicked(Group group, View view, int position) {
            showGroupContextualMenu(group);
        }
    };

    private AbstractItemBinder.OnItemLongClickListener<User> userLongClickListener = new AbstractItemBinder.OnItemLongClickListener<User>() {
        @Override
        public void onItemLongClicked(User item, View view, int position) {
            showItemContextualMenu(item);
        }
    };

    /**
     * A TopFriend carries a user or a group. The user is checked first, and an entry with neither
     * opens nothing.
     */
    private AbstractItemBinder.OnItemLongClickListener<TopFriend> topFriendLongClickListener = new AbstractItemBinder.OnItemLongClickListener<TopFriend>() {
        @Override
        public void onItemLongClicked(TopFriend item, View view, int position) {
            if (item.user != null) {
                showItemContextualMenu(item.user);
            } else if (item.group != null) {
                showGroupContextualMenu(item.group);
            }

        }
    };

    /**
     * Recent entries are untyped; only User and Group instances open a menu, and anything else is
     * ignored.
     */
    private AbstractItemBinder.OnItemLongClickListener<Object> recentLongClickListener = new AbstractItemBinder.OnItemLongClickListener<Object>() {
        @Override
        public void onItemLongClicked(Object item, View view, int position) {
            if (item instanceof User) {
                showItemContextualMenu((User) item);
            } else if (item instanceof Group) {
                showGroupContextualMenu((Group) item);
            }
        }
    };

    /**
     * The dialog's result comes back through onDelete on this fragment.
     */
    private void showItemContextualMenu(User item) {
        Dialog d = DialogRemoveUser.getInstance(getContext(), item, this);

        d.show();
    }

    /**
     * The dialog's results come back through onGroupRename and onLeaveGroup on this fragment.
     */
    private void showGroupContextualMenu(Group group) {
        Dialog d = DialogGroupMenu.getInstance(getContext(), group, this);

        d.show();
    }

    /**
     * Each list mode has its own decoration and layout manager. They are created once in onCreate
     * and swapped onto the single RecyclerView by the show methods.
     */
    private StickyRecyclerHeadersDecoration allFriendsDecoration;
    private StickyRecyclerHeadersDecoration groupsHeadersDecoration;
    private SpacesItemDecoration topFriendsIconDecoration;
    private AllHeaderProvider allFriendsHeadersProvider;
    private AllHeaderProvider groupsHeadersProvider;
    private GridLayoutManager topFriendsLayoutManager;
    private LinearLayoutManager allFriendsLayoutManager;
    private LinearLayoutManager groupsLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selection = -1;
        // Spinner entries come from a string array, and their order must match the positions
        // handled in onInboxTypeSelected.
        adapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_selected, android.R.id.text1, getResources().getStringArray(R.array.entries_spinner_user_list));
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        // Uses only the context and resources, not the inflated views, so it can run before
        // onCreateView; the RecyclerView receives these objects later, in the show methods.
        createView();

        // Both models and the controller are scoped to the account id stored in preferences.
        UUID accountId = PreferenceUtils.getAccountId(getContext());
        FriendModel friendModel = new FriendModel(accountId, getDatabaseHelper(),
                AuthorizedNetworkManager.getInstance().getServiceWrapper(), getBaseApplication().getUserDataManager());

        GroupModel groupModel = new GroupModel(accountId, getDatabaseHelper(), AuthorizedNetworkManager.getInstance()
                .getServiceWrapper(), getBaseApplication().getUserDataManager());

        PostSendUtils postSendUtils = new PostSendUtils(getDatabaseHelper(), getBaseApplication().getPostDataManager(),
                AuthorizedNetworkManager.getInstance().getService());

        // The same FriendModel instance fills the first two constructor slots.
        this.inboxController = new InboxController(friendModel, friendModel, groupModel,
                getBaseApplication().getPostDataManager(), getBaseApplication().getUserDataManager(),
                getBaseApplication().getUnseenPostsDataManager(), postSendUtils, getBaseApplication().getSyncTimer(), accountId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeResources(R.color.accent);
        // Attached before the first list is shown, because the show methods ask the controller for
        // data at once and its results are delivered through this view.
        inboxController.setView(this);

        int inboxType = PreferenceUtils.getInt(getActivity(), PREF_SELECTED_INBOX_LIST_TYPE, 0);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, item change notifications redraw rows in place instead of
        // cross-fading them.
        animator.setSupportsChangeAnimations(false);
        list.setItemAnimator(animator);
        // For example, a stored value of 1 differs from the initial -1, so the all-friends list is
        // built and 1 is written back.
        onInboxTypeSelected(inboxType);
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // The spinner belongs to the activity, so it is pointed at this fragment's adapter and
        // listener each time this page becomes visible. Assumes the parent is a
        // MainActivityFragment. The pager makes the first page visible before adding it, so
        // onViewCreated repeats the call once it is added.
        if (visible && isAdded()) {
            ((MainActivityFragment) getParentFragment()).showSpinner();
            Spinner spinner = (Spinner) getActivity().findViewById(R.id.spinner);
            setUpSpinner(spinner);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is refreshed or updated on each resume. The app bar listener is registered only
        // between onResume and onPause, and both casts require the host to be MainActivity.
        inboxController.refreshOrUpdate();
        ((MainActivity) getActivity()).addAppBarLayoutListener(this);
    }

    @Override
    public void onPause() {
        ((MainActivity) getActivity()).removeAppBarLayoutListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clears the controller's view before the view hierarchy is torn down; it is set again in
        // the next onViewCreated.
        inboxController.setView(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    /**
     * Listener and adapter are set before the selection. setSelection with the stored position can
     * fire onItemSelected, which does nothing if that position is already shown.
     */
    public void setUpSpinner(Spinner spinner) {
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(adapter);
        spinner.setSelection(PreferenceUtils.getInt(getActivity(), PREF_SELECTED_INBOX_LIST_TYPE, 0));
    }

    @Override
    public void onRefresh() {
        // Logs a pull-to-refresh analytics event tagged with the first screen name, then asks the
        // controller to reload every list.
        FlurryAnalytics.sendEvent(
                "pull_to_refresh",
                "screen",
                MainActivityFragment.screenNames[0]);
        inboxController.refreshAll();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onInboxTypeSelected(position);
    }

    private void onInboxTypeSelected(int position) {
        // Selecting the position already shown does nothing: no rebuild, no analytics event and no
        // preference write.
        if (selection != position) {
            selection = position;

            // Each case switches the list mode and logs an analytics value for it.
            switch (position) {
                case 0:
                    showTopFriends();
                    FlurryAnalytics.sendEvent(
                            "inbox_listing",
                            "list_type",
                            FlurryAnalytics.VALUES_INBOX_LISTING[1]);
                    break;
                case 1:
                    showAllFriends();
                    FlurryAnalytics.sendEvent(
                            "inbox_listing",
                            "list_type",
                            FlurryAnalytics.VALUES_INBOX_LISTING[0]);
                    break;
                case 2:
                    showGroups();
                    FlurryAnalytics.sendEvent(
                            "inbox_listing",
                            "list_type",
                            FlurryAnalytics.VALUES_INBOX_LISTING[2]);
                    break;
                // Any other position leaves the list unchanged and is not saved, although
                // selection already records it.
                default:
                    return;
            }

            // Saved only after a valid mode has been shown, so the next onViewCreated or
            // setUpSpinner restores it.
            PreferenceUtils.putInt(getActivity(), PREF_SELECTED_INBOX_LIST_TYPE, selection);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Order matters: adapters add the binders, header providers read the adapters, and the grid
     * span lookup needs unsentPostBinder.
     */
    private void createView() {
        createBinders();
        createAdapters();
        createDecoration();
        createLayoutManagers();
    }

    /**
     * Each binder gets its item layout and listeners here; the top-friend binder also shows unseen
     * counts with a tinted image, using the translucent orange color for its notifications.
     */
    private void createBinders() {
        ItemListBindAdapter emptyAdapter = new ItemListBindAdapter();
        unsentPostBinder = new UnsentPostInboxBinder(emptyAdapter, R.layout.item_unsent_post_inbox);
        unsentPostBinder.setItemClickListener(unsentPostClickListener);

        int notificationColor = getContext().getResources().getColor(R.color.translucent_orange);
        topFriendBinder = new TopFriendBinder(emptyAdapter, R.layout.item_user_circle, notificationColor);
        topFriendBinder.setShowUnseenCount(true);
        topFriendBinder.setImageTinted(true);
        topFriendBinder.setItemClickListener(topFriendClickListener);
        topFriendBinder.setItemLongClickListener(topFriendLongClickListener);

        recentBinder = new RecentBinder(getContext(), emptyAdapter, R.layout.item_user_horizontal);
        recentBinder.setItemClickListener(recentClickListener);
        recentBinder.setItemLongClickListener(recentLongClickListener);

        userBinder = new UserBinder(emptyAdapter, R.layout.item_user_horizontal);
        userBinder.setItemClickListener(userClickListener);
        userBinder.setItemLongClickListener(userLongClickListener);
        userBinder.setShowUnseenCount(true);

        groupBinder = new GroupBinder(getContext(), emptyAdapter, R.layout.item_user_horizontal);
        groupBinder.setItemClickListener(groupClickListener);
        groupBinder.setItemLongClickListener(groupLongClickListener);
    }

    /**
     * unsentPostBinder is added first to each adapter. The same binder instances are added to
     * several adapters, so a binder's data set appears in every list that includes it.
     */
    private void createAdapters() {
        topFriendsAdapter = new ItemListBindAdapter();
        topFriendsAdapter.addBinder(unsentPostBinder);
        topFriendsAdapter.addBinder(topFriendBinder);

        allFriendsAdapter = new ItemListBindAdapter();
        allFriendsAdapter.addBinder(unsentPostBinder);
        allFriendsAdapter.addBinder(recentBinder);
        allFriendsAdapter.addBinder(groupBinder);
        allFriendsAdapter.addBinder(userBinder);

        groupsAdapter = new ItemListBindAdapter();
        groupsAdapter.addBinder(unsentPostBinder);
        groupsAdapter.addBinder(groupBinder);
    }

    /**
     * Spacing for the grid comes from two dimension resources. Each header provider wraps its own
     * adapter, and that provider is shared by the sticky-header decoration and, for all friends,
     * the scroller.
     */
    private void createDecoration() {
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.padding_list_users);
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.padding_left_list_users);
        topFriendsIconDecoration = new SpacesItemDecoration(verticalSpacing, horizontalSpacing);

        allFriendsHeadersProvider = new AllHeaderProvider(getContext(), allFriendsAdapter);
        allFriendsDecoration = new StickyRecyclerHeadersDecoration(allFriendsHeadersProvider);

        groupsHeadersProvider = new AllHeaderProvider(getContext(), groupsAdapter);
        groupsHeadersDecoration = new StickyRecyclerHeadersDecoration(groupsHeadersProvider);
    }

    /**
     * The grid's column count is an integer resource. The span lookup receives that count and
     * unsentPostBinder.
     */
    private void createLayoutManagers() {
        int columns = getResources().getInteger(R.integer.column_count_list_users);
        topFriendsLayoutManager = new GridLayoutManager(getActivity(), columns);
        topFriendsLayoutManager.setSpanSizeLookup(new TopFriendsSpanSizeLookup(columns, unsentPostBinder));

        allFriendsLayoutManager = new LinearLayoutManager(getContext());
        groupsLayoutManager = new LinearLayoutManager(getContext());
    }

    /**
     * All three decorations are removed first because the previous mode is not tracked; removing
     * one that is not attached has no effect.
     */
    private void showTopFriends() {
        list.removeItemDecoration(topFriendsIconDecoration);
        list.removeItemDecoration(allFriendsDecoration);
        list.removeItemDecoration(groupsHeadersDecoration);

        list.setAdapter(topFriendsAdapter);
        list.addItemDecoration(topFriendsIconDecoration);
        list.setLayoutManager(topFriendsLayoutManager);

        // The controller is asked for this mode's data and the unsent posts; both arrive through
        // the view setters below.
        inboxController.updateTopFriendsList();
        inboxController.updateUnsentPosts();

        // The side scroller is shown only in the all-friends mode.
        scroller.setVisibility(View.GONE);
    }

    private void showAllFriends() {
        list.removeItemDecoration(topFriendsIconDecoration);
        list.removeItemDecoration(allFriendsDecoration);
        list.removeItemDecoration(groupsHeadersDecoration);

        list.setAdapter(allFriendsAdapter);
        list.addItemDecoration(allFriendsDecoration);
        list.setLayoutManager(allFriendsLayoutManager);
        // Binds the scroller to the list and the all-friends header provider.
        scroller.setUp(list, allFriendsHeadersProvider);

        inboxController.updateAllFriendsList();
        inboxController.updateUnsentPosts();

        scroller.setVisibility(View.VISIBLE);
    }

    private void showGroups() {
        list.removeItemDecoration(topFriendsIconDecoration);
        list.removeItemDecoration(allFriendsDecoration);
        list.removeItemDecoration(groupsHeadersDecoration);

        list.setAdapter(groupsAdapter);
        list.setLayoutManager(groupsLayoutManager);
        list.addItemDecoration(groupsHeadersDecoration);

        inboxController.updateGroupsList();
        inboxController.updateUnsentPosts();

        scroller.setVisibility(View.GONE);
    }

    /**
     * Combined count of friends and groups below which the explore tutorial stays visible.
     */
    private static final int FRIEND_COUNT_TUTORIAL_LIMIT = 2;

    /**
     * True while the "explore_tutorial" preference flag is set.
     */
    private boolean showTutorial() {
        return PreferenceUtils.getBoolean(getActivity(), "explore_tutorial");
    }

    @Override
    public void setTutorialVisibility(int friendCount) {
        // Runs only while the flag is set. For example, a count of 1 shows the tutorial, while a
        // count of 2 hides it and clears the flag, so later calls leave its visibility untouched.
        if (showTutorial()) {
            if (friendCount < FRIEND_COUNT_TUTORIAL_LIMIT) {
                tutorialLayout.setVisibility(View.VISIBLE);
            } else {
                tutorialLayout.setVisibility(View.GONE);
                PreferenceUtils.putBoolean(getContext(),
                        "explore_tutorial", false);
            }
        }
    }

    @Override
    public void showError(Throwable error) {
        // Errors are only reported to the application, not shown to the user.
        getBaseApplication().sendError(error);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refresh.setRefreshing(refreshing);
    }

    @Override
    public void setUnsentPosts(List<Post> posts) {
        // The unsent-post binder is in all three adapters, so all three are notified, and the list
        // is then relaid out.
        this.unsentPostBinder.setDataSet(posts);
        this.topFriendsAdapter.notifyDataSetChanged();
        this.allFriendsAdapter.notifyDataSetChanged();
        this.groupsAdapter.notifyDataSetChanged();
        list.requestLayout();
    }

    @Override
    public void showResendDialog(DialogResendOptions.OnUserActionListener listener) {
        DialogResendOptions.getInstance(getContext(), listener).show();
    }

    /**
     * Pushes the unseen count to the inbox tab badge, which requires the parent to be a
     * MainActivityFragment.
     */
    @Override
    public void setUnseenPostsCount(int count) {
        MainActivityFragment parentFragment = (MainActivityFragment) getParentFragment();
        parentFragment.getInboxTab().setBadge(count);
    }

    @Override
    public void setTopFriends(List<TopFriend> topFriends) {
        this.topFriendBinder.setDataSet(topFriends);
        // The tutorial check here counts top-friend entries.
        this.setTutorialVisibility(topFriends.size());
        this.topFriendsAdapter.notifyDataSetChanged();
        list.requestLayout();
    }

    @Override
    public long getTopFriendsCount() {
        return PreferenceUtils.getTopFriendsCount(getContext());
    }

    @Override
    public int getRecentCount() {
        return PreferenceUtils.getRecentCount(getContext());
    }

    @Override
    public void setAllFriendsData(List<Object> recents, List<Group> groups, List<User> users) {
        // groupBinder is shared, so the groups adapter is notified as well. The tutorial counts
        // users plus groups but not recents; for example, 1 user and 0 groups gives 1, which keeps
        // the tutorial showing.
        this.recentBinder.setDataSet(recents);
        this.groupBinder.setDataSet(groups);
        this.userBinder.setDataSet(users);
        this.allFriendsAdapter.notifyDataSetChanged();
        this.groupsAdapter.notifyDataSetChanged();
        list.requestLayout();
        setTutorialVisibility(users.size() + groups.size());
    }

    /**
     * Notifies all three adapters, since a shared binder may appear in any of them.
     */
    @Override
    public void notifyDataSetChanged() {
        topFriendsAdapter.notifyDataSetChanged();
        allFriendsAdapter.notifyDataSetChanged();
        groupsAdapter.notifyDataSetChanged();
        list.requestLayout();
    }

    /**
     * Only the groups adapter is notified here.
     */
    @Override
    public void setGroups(List<Group> groups) {
        this.groupBinder.setDataSet(groups);
        this.groupsAdapter.notifyDataSetChanged();
        list.requestLayout();
    }

    /**
     * recentBinder belongs only to the all-friends adapter.
     */
    @Override
    public void updateRecents(List<Object> recents) {
        this.recentBinder.setDataSet(recents);
        this.allFriendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUnseenPosts(Map<UUID, Integer> unseenPosts) {
        // The same map of id to unseen count is given to four binders before every adapter is
        // refreshed.
        this.userBinder.setUnseenPosts(unseenPosts);
        this.groupBinder.setUnseenPosts(unseenPosts);
        this.topFriendBinder.setUnseenPosts(unseenPosts);
        this.recentBinder.setUnseenPosts(unseenPosts);
        notifyDataSetChanged();
    }

    /**
     * Called from the remove-user dialog; it forwards the user to the controller as an unfriend
     * request.
     */
    @Override
    public void onDelete(User user) {
        inboxController.onUnfriendRequest(user);
    }

    /**
     * Opens the inbox activity for the user; the position is not used.
     */
    @Override
    public void onUserClick(User user, int position) {
        Intent intent = ActivityLaunchUtils.getInboxActivityIntent(getActivity(), user);

        getActivity().startActivity(intent);
    }

    /**
     * Same as onUserClick, but for a group.
     */
    @Override
    public void onGroupClick(Group group, int position) {
        Intent intent = ActivityLaunchUtils.getInboxActivityIntent(getActivity(), group);

        getActivity().startActivity(intent);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // Enables or disables pull-to-refresh on the swipe layout.
        refresh.setEnabled(enabled);
    }

    /**
     * Both group-menu results are forwarded to the controller by group id.
     */
    @Override
    public void onGroupRename(UUID id, String newName) {
        inboxController.renameGroup(id, newName);
    }

    @Override
    public void onLeaveGroup(UUID id) {
        inboxController.leaveGroup(id);
    }
}
