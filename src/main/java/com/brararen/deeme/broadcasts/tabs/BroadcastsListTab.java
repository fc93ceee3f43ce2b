/*
 * Swipe-to-refresh container for one broadcasts list. newInstance inflates the layout and then
 * runs init, which wraps a BroadcastsListComponent around a ListDataSource for the given source
 * name. Inflation calls onFinishInflate, which binds broadcastsList before init hands it to the
 * component. While attached to a window, the tab listens to MainActivity's app bar and subscribes
 * to the component's state stream, reporting errors to the application and showing loading changes
 * as the refresh spinner; detaching undoes both. Pull-to-refresh and onResume are passed on to the
 * component.
 */
package com.brararen.deeme.broadcasts.tabs;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.broadcasts.BroadcastsListComponent;
import com.brararen.deeme.broadcasts.BroadcastsListFragment;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.broadcasts.data.ListDataSource;
import com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.views.RefreshLayout;

import rx.Subscription;

public class BroadcastsListTab extends RefreshLayout implements
        SwipeRefreshLayout.OnRefreshListener, MainActivity.AppBarLayoutListener {
    @Bind(R.id.layout_list) protected BroadcastsListView broadcastsList;

    private BroadcastsListComponent broadcastsComponent;
    private Subscription subscription;

    public BroadcastsListTab(Context context) {
        super(context);
    }

    public BroadcastsListTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BroadcastsListTab newInstance(LayoutInflater inflater,
            ViewGroup parent, String dataSource,
            BroadcastsListFragment fragment) {
        // The cast requires the layout's root element to be a BroadcastsListTab, and attachToRoot
        // is false because the caller adds the view to the parent itself.
        final BroadcastsListTab broadcastsListTab = (BroadcastsListTab)inflater.
                inflate(R.layout.layout_broadcasts_list_tab, parent, false);
        broadcastsListTab.init(dataSource, fragment);
        return broadcastsListTab;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    private void init(String dataSource, BroadcastsListFragment fragment) {
        setOnRefreshListener(this);
        setColorSchemeResources(R.color.accent);

        final BaseApplication app =
                (BaseApplication)getContext().getApplicationContext();
        final PostDataManager postDataManager = app.getPostDataManager();
        final BroadcastsDataSource broadcastsDataSource =
                getDataSource(postDataManager, dataSource);
        broadcastsComponent = new BroadcastsListComponent(broadcastsDataSource,
                fragment);
        broadcastsComponent.onViewCreated(broadcastsList);
    }

    /**
     * Method for creating and returning a BroadcastsDataSource with the correct
     * datasource.
     */
    private BroadcastsDataSource getDataSource(
            PostDataManager postDataManager, String dataSource) {
        return new ListDataSource(postDataManager, dataSource);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((MainActivity)getContext()).addAppBarLayoutListener(this);
        // The subscription is made before broadcastsComponent.onAttachedToWindow runs, so this
        // subscriber is already listening when the component attaches.
        subscription = broadcastsComponent.getState().getChangesStream().
                subscribe(new SimpleSubscriber<BroadcastsListStateEvent>() {
            @Override public void onNext(BroadcastsListStateEvent event) {
                // 2: error event, 1: refreshing state changed
                if(event.type == BroadcastsListStateEvent.TYPE_ERROR) {
                    showError(event.throwable);
                } else if(event.type == BroadcastsListStateEvent.TYPE_LOADING_STATE_CHANGED) {
                    setRefreshing(broadcastsComponent.getState().
                            isRefreshing());
                }
            }
        });

        broadcastsComponent.onAttachedToWindow();
    }

    @Override protected void onDetachedFromWindow() {
        // Unsubscribing first stops state events from reaching this view once it is off screen,
        // before the component and the app bar listener are detached.
        subscription.unsubscribe();
        broadcastsComponent.onDetachedFromWindow();
        ((MainActivity)getContext()).removeAppBarLayoutListener(this);
        super.onDetachedFromWindow();
    }

    public void onResume() {
        broadcastsComponent.onResume();
    }

    private void showError(Throwable throwable) {
        final BaseApplication app =
                (BaseApplication)getContext().getApplicationContext();
        app.sendError(throwable);
    }

    @Override public void onRefresh() {
        broadcastsComponent.onRefresh();
    }

    /**
     * Called through MainActivity.AppBarLayoutListener; disabling this layout also turns off
     * pull-to-refresh.
     */
    @Override public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void scrollToTop() {
        broadcastsList.scrollToPosition(0);
    }
}
