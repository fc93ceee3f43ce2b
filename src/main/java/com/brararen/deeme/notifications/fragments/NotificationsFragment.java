/*
 * Shows the current account's notifications in a pull-to-refresh list that pages from the highest
 * page number down toward page 1. onViewCreated wires the adapter and listeners, starts
 * loadLastPage, and subscribes to live notifications and post actions. loadLastPage fills the list
 * with the last page plus the one below it; loadPage then fetches lower pages on completion and on
 * scroll. The loading flag, lastPage and itemsPerPage are shared by both loaders, so only one page
 * request runs at a time. Clicks route by notification type to broadcast, group or profile
 * screens, while accept and invite add a friend and then delete the notification.
 */
package com.brararen.deeme.notifications.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.adapters.decorators.SimpleDividerItemDecoration;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.notifications.adapters.NotificationsAdapter;
import com.brararen.deeme.post.action.PostAction;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.GroupDataManager;
import com.brararen.deeme.tools.data.NotificationDataManager;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.views.RefreshLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class NotificationsFragment extends BaseFragment implements NotificationsAdapter.NotificationClickListener,
        NotificationsAdapter.DismissClickListener, NotificationsAdapter.AcceptClickListener,
        NotificationsAdapter.InviteButtonClickListener, SwipeRefreshLayout.OnRefreshListener,
        MainActivity.AppBarLayoutListener, NotificationsAdapter.UserClickListener {
    private PostDataManager postDataManager;
    private UserDataManager userDataManager;
    private GroupDataManager groupDataManager;
    private NotificationDataManager notificationDataManager;

    @Bind(R.id.layout_refresh)
    protected RefreshLayout refreshLayout;
    @Bind(R.id.notifications_list)
    protected RecyclerView list;
    @Bind(R.id.empty_list)
    protected TextView emptyText;
    private NotificationsAdapter adapter;
    private Subscription notificationsSub;
    private Subscription postSubscription;
    private Subscription lastPageSubscription;
    private Subscription pageSubscription;
    /**
     * Lowest page number loaded so far. Each page load moves it down, and at 1 or less scroll
     * paging stops.
     */
    private long lastPage;
    /**
     * Page size sent with every request. It starts at 20 and is replaced by the size each loaded
     * page reports.
     */
    private long itemsPerPage = 20;
    /**
     * Set while loadLastPage or loadPage has a request running. loadPage and onScrolled do nothing
     * while it is true.
     */
    private boolean loading;

    public static Fragment getInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The managers are read here because onViewCreated and the load methods use them, and both
        // run after onCreate.
        postDataManager = getBaseApplication().getPostDataManager();
        userDataManager = getBaseApplication().getUserDataManager();
        groupDataManager = getBaseApplication().getGroupDataManager();
        notificationDataManager = getBaseApplication().getNotificationDataManager();
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.accent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        // The adapter must exist before loadLastPage runs below, because that method calls
        // adapter.setIsLoading.
        adapter = new NotificationsAdapter(userDataManager, postDataManager);
        adapter.setItemClickListener(this);
        adapter.setDismissClickListener(this);
        adapter.setAcceptClickListener(this);
        adapter.setUserClickListener(this);
        adapter.setInviteButtonClickListener(this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                NotificationsFragment.this.onScrolled();
            }
        });
        list.addItemDecoration(new SimpleDividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.drawable.divider_list)));
        loadLastPage(false);
        notificationsSub = getBaseApplication()
                .getNotificationDataManager()
                .getNotificationsObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Notification>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Notification notification) {
                        // A live notification means the list is no longer empty, so the empty text
                        // is hidden before the item is added.
                        emptyText.setVisibility(View.GONE);
                        addNewNotification(notification);
                    }
                });
        postSubscription = postDataManager.subscribe(new Action1<PostAction>() {
            @Override
            public void call(PostAction postAction) {
                // Post actions with code 8 remove the adapter entry keyed by that post's id, and
                // then the whole list is redrawn.
                if (postAction.getAction() == 8) {
                    adapter.remove(postAction.getPost().id);
                    adapter.notifyDataSetChanged();
                }
            }
        }, AndroidSchedulers.mainThread());
    }

    @Override
    public void onDestroyView() {
        // These subscriptions reference the bound views. Dropping them here keeps callbacks from
        // touching views after unbinding.
        notificationsSub.unsubscribe();
        postSubscription.unsubscribe();
        if (lastPageSubscription != null) lastPageSubscription.unsubscribe();
        if (pageSubscription != null) pageSubscription.unsubscribe();
        // An unsubscribed loader never reaches onCompleted or onError. Without this reset the flag
        // would stay set and block loading once the view is rebuilt.
        loading = false;
        super.onDestroyView();
    }

    public void onScrolled() {
        // Does nothing while a request runs or once page 1 has been reached.
        if (loading || lastPage <= 1) return;
        int seenCount = list.getChildAdapterPosition(list.getChildAt(0));
        int visibleCount = list.getChildCount();
        int seenPosition = seenCount + visibleCount;
        // Loads early, while about a page of rows is still unseen. For example, first visible
        // position 30 plus 8 visible rows gives 38; with 50 items and 20 per page the threshold is
        // 30, so page lastPage - 1 is requested.
        boolean isInLoadingPosition = seenPosition >= (adapter.getItemCount() - itemsPerPage);
        if (isInLoadingPosition) {
            loadPage(lastPage - 1);
        }
    }

    private void loadLastPage(final boolean isRefresh) {
        if (getContext() == null) return;
        // The list is replaced, so a load still running is dropped rather than appended to it.
        if (lastPageSubscription != null) lastPageSubscription.unsubscribe();
        if (pageSubscription != null) pageSubscription.unsubscribe();
        // Any running loadPage was just unsubscribed and will never clear the adapter's loading
        // state, so it is cleared here.
        adapter.setIsLoading(false);
        // Blocks scroll paging and loadPage until this load ends.
        loading = true;
        refreshLayout.setRefreshing(true);
        final UUID userId = PreferenceUtils.getAccountId(getContext());
        Observable<PagedItems<Notification>> observable;
        // A refresh asks the server for the newest data. Otherwise the last page is requested with
        // the current page size.
        if (isRefresh) {
            observable =notificationDataManager.getLastNotificationsFromServer(userId);
        } else {
            observable = notificationDataManager.getLastNotificationsPage(userId, itemsPerPage);
        }
        lastPageSubscription = observable.flatMap(new Func1<PagedItems<Notification>, Observable<List<PagedItems<Notification>>>>() {
                    @Override
                    public Observable<List<PagedItems<Notification>>> call(final PagedItems<Notification> page) {
                        // When the last page is above 1, the page below it is fetched as well, and
                        // both are emitted together, higher number first. For example, last page 5
                        // yields pages 5 and 4.
                        if (page.page > 1)
                            return notificationDataManager.getNotificationsPage(userId,
                                    page.page - 1, page.itemsPerPage)
                                    .map(new Func1<PagedItems<Notification>, List<PagedItems<Notification>>>() {
                                        @Override
                                        public List<PagedItems<Notification>> call(PagedItems<Notification> page2) {
                                            return Arrays.asList(page, page2);
                                        }
                                    });
                        else
                            return Observable.just(Collections.singletonList(page));

                    }
                }

        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PagedItems<Notification>>>() {
                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onCompleted() {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // Right after the first load the next lower page is requested. loading was
                        // cleared just above, so loadPage's guard lets the request through; with
                        // pages 5 and 4 loaded, this asks for page 3.
                        loadPage(lastPage - 1);
                    }

                    @Override
                    public void onNext(List<PagedItems<Notification>> pages) {
                        // Emptiness is judged from the first page only.
                        setEmptyText(pages.get(0));
                        // The list is replaced, not appended to. After the loop, lastPage and
                        // itemsPerPage hold the values of the last page in the list.
                        adapter.removeAll();
                        for (PagedItems<Notification> page : pages) {
                            itemsPerPage = page.itemsPerPage;
                            lastPage = page.page;
                            adapter.addItems(page.items);
                        }
                        // Only a pull-to-refresh marks every notification as seen.
                        if (isRefresh)
                            setNotificationsSeen();
                    }
                });
    }

    private void addNewNotification(Notification notification) {
        adapter.addDistinctItemToTop(notification);
        // The badge is recomputed from the unseen count after each live arrival.
        updateNotificationsCount();
    }

    private void loadPage(final long page) {
        if (loading) return;
        // Page 0 or below means the lowest page is already loaded; this guard also ends the
        // recursion from onCompleted.
        if (page < 1) return;
        if (getContext() == null) return;
        loading = true;
        adapter.setIsLoading(true);
        UUID userId = PreferenceUtils.getAccountId(getContext());
        pageSubscription = notificationDataManager.getNotificationsPage(userId, page, itemsPerPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PagedItems<Notification>>() {
                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                        loading = false;
                        adapter.setIsLoading(false);
                    }

                    @Override
                    public void onCompleted() {
                        loading = false;
                        adapter.setIsLoading(false);
                        // Keeps stepping to lower pages until the adapter reports 20 supported
                        // items or the page guard stops it. Here page is the requested number: for
                        // example, page 3 leaving 12 supported items triggers page 2, then page 1
                        // if the count is still under 20.
                        if (adapter.getSupportedItemsCount() < 20)
                            loadPage(page - 1);
                    }

                    @Override
                    public void onNext(PagedItems<Notification> page) {
                        // Moves the paging position down to the page just received.
                        lastPage = page.page;
                        setEmptyText(page);
                        adapter.addItems(page.items);
                    }
                });
    }

    private void showError(Throwable e) {
        BaseApplication baseApplication = getBaseApplication();
        // Errors are reported only when an application instance is available.
        if (baseApplication != null)
            baseApplication.sendError(e);
    }

    private void updateNotificationsCount() {
        notificationDataManager.getUnseenNotificationsCount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Long>() {
                               @Override
                               public void onNext(Long count) {
                                   setNotificationsCount(count.intValue());
                               }
                           }
                );
    }

    private void setNotificationsCount(int count) {
        // Assumes the parent is a MainActivityFragment. Otherwise this throws ClassCastException.
        // Nothing is updated when there is no parent.
        MainActivityFragment fragment = (MainActivityFragment) getParentFragment();
        if (fragment != null)
            fragment.getNotificationsTab().setBadge(count);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive while the fragment has no activity, and in that case nothing
        // changes.
        if (getBaseActivity() != null)
            if (isVisibleToUser) {
                setNotificationsCount(0);
                // While this tab is visible, suspension is turned on and everything is marked
                // seen. Leaving the tab turns suspension off again.
                notificationDataManager.setSuspendNotifications(true);
                setNotificationsSeen();
            } else
                notificationDataManager.setSuspendNotifications(false);
    }

    private void setNotificationsSeen() {
        notificationDataManager.setAllSeen()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer count) {
                        // The hint can fire before onViewCreated creates the adapter, so the
                        // adapter update is skipped then.
                        if (adapter != null)
                            adapter.updateNotificationsSeen();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }


    @Override
    public void onResume() {
        // Registration is paired with removal in onPause, so setRefreshEnabled reaches this
        // fragment only while it is resumed. The host must be a MainActivity or the cast throws.
        super.onResume();
        ((MainActivity) getActivity()).addAppBarLayoutListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).removeAppBarLayoutListener(this);
    }

    @Override
    public void onNotificationClicked(Notification item, View view, int position) {
        FlurryAnalytics.sendEvent("notification_open", "notification_type", item.type);
        // Checks run in this order by type string, and any type not matched falls through to the
        // author's profile.
        if (shouldOpenBroadcast(item)) {
            // Broadcast and like notifications open the broadcast screen with argument 0; comment
            // and mention notifications use 1.
            Intent intent = ActivityLaunchUtils.getSingleBroadcastActivityIntent(getContext(), item.resource,
                    0);
            startActivity(intent);
        } else if (shouldOpenBroadcastComments(item)) {
            Intent intent = ActivityLaunchUtils.getSingleBroadcastActivityIntent(getContext(), item.resource,
                    1);
            startActivity(intent);
        } else if (shouldOpenBroadcastLikers(item)) {
            Intent intent = ActivityLaunchUtils.getSingleBroadcastActivityIntent(getContext(), item.resource,
                    0);
            startActivity(intent);
        } else if (shouldOpenGroup(item)) {
            tryToOpenGroup(item);
        } else {
            Intent intent = ActivityLaunchUtils.getProfileActivityIntent(getContext(), item.author);
            startActivity(intent);
        }
    }

    private void tryToOpenGroup(final Notification item) {
        // The inbox opens only if the group still exists. Otherwise the click does nothing.
        groupDataManager.groupExists(item.resource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean exists) {
                        if (exists) {
                            Intent intent = ActivityLaunchUtils.getInboxActivityIntent(getContext(), item.resource,
                                    2);
                            startActivity(intent);
                        }
                    }
                });
    }

    private boolean shouldOpenGroup(Notification notification) {
        return "added_to_group".equals(notification.type);
    }

    private boolean shouldOpenBroadcast(Notification notification) {
        return "top_friend_broadcast".equals(notification.type);
    }

    private boolean shouldOpenBroadcastComments(Notification notification) {
        return "broadcast_comment".equals(notification.type) ||
                "broadcasts_name_mention".equals(notification.type);
    }

    private boolean shouldOpenBroadcastLikers(Notification notification) {
        return "broadcast_like".equals(notification.type);
    }


    @Override
    public void onAcceptClicked(Notification item, View view, int position) {
        addFriend(item);
    }

    private void addFriend(final Notification item) {
        // Progress is shown here and hidden in either onNext or onError below.
        getBaseActivity().showProgress();
        UUID userId = PreferenceUtils.getAccountId(getContext());
        // The server call returns a friendship status, which is stored locally before the
        // notification is deleted. The delete's Observable is chained in, so onNext fires only
        // after both steps succeed.
        AuthorizedNetworkManager.getInstance().getServiceWrapper()
                .addFriend(userId, item.author)
                .flatMap(new Func1<Integer, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Integer friendshipStatus) {
                        userDataManager.addFriend(PreferenceUtils.getAccountId(getContext()), item.author, friendshipStatus);
                        return deleteNotification(item);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Void>() {
                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                        // By the time the request finishes the fragment may be detached, so
                        // progress is hidden only while an activity exists.
                        if (getActivity() != null)
                            getBaseActivity().hideProgress();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        if (getActivity() != null)
                            getBaseActivity().hideProgress();
                    }
                });
    }

    private Observable<Void> deleteNotification(final Notification item) {
        // observeOn comes before map, so the adapter and empty text are changed on the main
        // thread.
        return notificationDataManager.delete(item.id)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Integer, Void>() {
                    @Override
                    public Void call(Integer integer) {
                        adapter.deleteItem(item);
                        // Removing the last item shows the empty text.
                        if (adapter.getItemCount() == 0)
                            emptyText.setVisibility(View.VISIBLE);
                        return null;
                    }
                });
    }

    @Override
    public void onDismissClicked(Notification item, View view, int position) {
        // Unlike addFriend, a failed delete is only printed and not sent to showError.
        getBaseActivity().showProgress();
        deleteNotification(item)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Void>() {
                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null)
                            getBaseActivity().hideProgress();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Void v) {
                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        if (getActivity() != null)
                            getBaseActivity().hideProgress();
                    }
                });
    }

    @Override
    public void onInviteClicked(Notification item, View view, int position) {
        // Invites take the same path as accepts.
        addFriend(item);
    }

    @Override
    public void onUserClicked(UUID userId) {
        Intent intent = ActivityLaunchUtils.getProfileActivityIntent(getContext(), userId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Logs the refresh against the third screen name before reloading from the server.
        FlurryAnalytics.sendEvent("pull_to_refresh", "screen",
                MainActivityFragment.screenNames[2]);
        loadLastPage(true);
    }

    private void setEmptyText(PagedItems<Notification> page) {
        // The empty text shows only when the page reports a total of zero and holds no items.
        if (page.total == 0 && page.items.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // Lets the host activity switch pull-to-refresh on or off through the app bar listener.
        refreshLayout.setEnabled(enabled);
    }
}
