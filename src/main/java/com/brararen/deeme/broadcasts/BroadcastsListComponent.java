/*
 * Connects a BroadcastsDataSource to a BroadcastsListView and its hosting fragment. onViewCreated
 * takes the state from the data source, gives it to the view and adds a scroll listener that
 * requests the next page near the end of the list. onAttachedToWindow subscribes to the view's
 * click streams and must run before onDetachedFromWindow, which unsubscribes them. Single taps
 * open the full-screen broadcasts screen and double taps like a post. Refreshes start on first
 * attach when the next page is 1, on resume when the app's sync timer asks for one, and on
 * onRefresh.
 */
package com.brararen.deeme.broadcasts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.sync.SyncTimerInterface;

import rx.Subscription;
import rx.functions.Action1;

public class BroadcastsListComponent {

  private BroadcastsDataSource dataSource;
  private Subscription clicksSubscription;
  private Subscription doubleClicksSubscription;
  private BroadcastsListView view;
  private BroadcastsListState state;
  private BroadcastsListFragment fragment;

  public BroadcastsListComponent(BroadcastsDataSource dataSource, BroadcastsListFragment fragment) {
    this.dataSource = dataSource;
    this.fragment = fragment;
  }

  public void onViewCreated(final BroadcastsListView view) {
    this.view = view;
    this.state = dataSource.getBroadcasts();
    this.view.setState(state);
    // Paging example: with 100 adapter rows, a download of the next page starts once the first
    // visible row's position is above 80. The guard stops repeat requests while a load is running
    // or after the list is completed.
    view.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!state.isLoading() && !state.isCompleted()) {
          int firstVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
          if (firstVisibleItem > recyclerView.getAdapter().getItemCount() - 20) {
            dataSource.downloadBroadcasts(state.getNextPage(), false);
          }
        }
      }
    });
  }

  public void onAttachedToWindow() {
    clicksSubscription = view.getClickStream().subscribe(new Action1<BroadcastsListView.ItemClick>() {
      @Override
      public void call(BroadcastsListView.ItemClick event) {
        showFullScreen(event);
      }
    });

    doubleClicksSubscription = view.getDoubleClickStream().subscribe(new Action1<BroadcastsListView.ItemClick>() {
      @Override
      public void call(BroadcastsListView.ItemClick event) {
        // Every double-tapped item is cast to Post, so this stream must carry only posts.
        dataSource.likeBroadcast((Post) event.item);
      }
    });

    // A next page of 1 means no page has been loaded yet, so the first attach fetches fresh data.
    if (state.getNextPage() == 1) {
      dataSource.refreshBroadcasts();
    }
  }

  /**
   * Assumes onAttachedToWindow has already set both subscriptions.
   */
  public void onDetachedFromWindow() {
    clicksSubscription.unsubscribe();
    doubleClicksSubscription.unsubscribe();
  }

  /**
   * Needs onViewCreated to have run first, and the application context must be a BaseApplication.
   * The timer is reset before the refresh so the next resume will not trigger another one.
   */
  public void onResume() {
    view.render();
    BaseApplication application = (BaseApplication) view.getContext().getApplicationContext();
    SyncTimerInterface syncTimer = application.getSyncTimer();
    if (syncTimer.isBroadcastsSyncRequired()) {
      syncTimer.resetBroadcastsSyncTimer();
      dataSource.refreshBroadcasts();
    }
  }

  public void onRefresh() {
    dataSource.refreshBroadcasts();
  }

  /**
   * Taps are ignored while the fragment is paused. Otherwise the clicked position is stored in the
   * shared state and the broadcasts screen starts. From API 16 onward it opens with a thumbnail
   * animation from the tapped row, because the Bundle overload of startActivity exists only from
   * that level.
   */
  private void showFullScreen(BroadcastsListView.ItemClick event) {
    if (!fragment.isPaused()) {
      View preview = event.holder.itemView;
      state.setPostToOpen(event.position);
      Intent intent = ActivityLaunchUtils.getBroadcastsActivityIntent(preview.getContext(), 0, dataSource.getKey(), 0);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        Bundle options = ActivityLaunchUtils.getAnimatedThumbActivityOptions(preview).toBundle();
        preview.getContext().startActivity(intent, options);
      } else {
        preview.getContext().startActivity(intent);
      }
    }
  }

  public BroadcastsListState getState() {
    return state;
  }
}
