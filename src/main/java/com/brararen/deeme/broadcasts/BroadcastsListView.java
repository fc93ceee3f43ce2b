/*
 * RecyclerView that shows a BroadcastsListState in a two-column grid through its own
 * BroadcastsListAdapter, created in onFinishInflate. setState must be called before the view is
 * attached, because onAttachedToWindow subscribes to the state's change stream on the main thread
 * and renders at once. Data and post changes re-render fully, while loading changes only update
 * the loader flag. render copies the state's items into a new list, shows the loader only when
 * loading and not refreshing, and scrolls back to a pending post.
 */
package com.brararen.deeme.broadcasts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent;
import com.brararen.deeme.tools.SimpleSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class BroadcastsListView extends RecyclerView {

  private BroadcastsListAdapter adapter;
  private Subscription subscription;
  private BroadcastsListState state;
  private GridLayoutManager layoutManager;

  public BroadcastsListView(Context context) {
    super(context);
  }

  public BroadcastsListView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public BroadcastsListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    layoutManager = new GridLayoutManager(getContext(), 2);
    setLayoutManager(layoutManager);
    adapter = new BroadcastsListAdapter(getContext());
    setAdapter(adapter);
  }

  public void setState(BroadcastsListState state) {
    this.state = state;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Assumes state is not null; BroadcastsListComponent sets it in onViewCreated.
    subscription = state.getChangesStream()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new SimpleSubscriber<BroadcastsListStateEvent>() {
        @Override
        public void onNext(BroadcastsListStateEvent event) {
          if (event.type == BroadcastsListStateEvent.TYPE_DATA_CHANGED) {
            render();
          } else if (event.type == BroadcastsListStateEvent.TYPE_POST_CHANGED) {
            render();
          } else if (event.type == BroadcastsListStateEvent.TYPE_LOADING_STATE_CHANGED) {
            // Example: refreshing and loading both true gives false, so no loader row is shown
            // during a pull refresh.
            adapter.setLoading(state.isRefreshing() ? false : state.isLoading());
            adapter.notifyDataSetChanged();
          }
        }
      });

    // Draws the current state at once, covering any changes made while the view was detached.
    render();
  }

  @Override
  public void onDetachedFromWindow() {
    subscription.unsubscribe();
    super.onDetachedFromWindow();
  }

  public void render() {
    // The adapter gets a fresh ArrayList, not the state's own list object.
    List<AdapterItem> adapterItems = new ArrayList<>();
    adapterItems.addAll(state.getItems());
    adapter.setItems(adapterItems);
    adapter.setLoading(state.isRefreshing() ? false : state.isLoading());
    adapter.notifyDataSetChanged();

    // A value of -1 means no post is pending. Example: with rows 10 to 17 visible, a target of 25
    // scrolls so row 25 is at the top, while a target of 12 leaves the scroll as it is. The value
    // is then reset so later renders do not jump again.
    if (state.getPostToReturn() != -1) {
      int postToReturn = state.getPostToReturn();
      if (postToReturn < layoutManager.findFirstVisibleItemPosition()
          || postToReturn > layoutManager.findLastVisibleItemPosition()) {
        layoutManager.scrollToPositionWithOffset(postToReturn, 0);
      }
      state.setPostToReturn(-1);
    }
  }

  public PublishSubject<ItemClick> getClickStream() {
    return adapter.getClickStream();
  }

  public PublishSubject<ItemClick> getDoubleClickStream() {
    return adapter.getDoubleClickStream();
  }

  /**
   * Tap event carrying the row's holder, its adapter position and its item. The component uses the
   * holder's itemView for the launch animation, the position for setPostToOpen and the item for
   * liking.
   */
  public static class ItemClick {

    public final ViewHolder holder;
    public final int position;
    public final AdapterItem item;

    public ItemClick(ViewHolder holder, int position, AdapterItem item) {
      this.holder = holder;
      this.position = position;
      this.item = item;
    }
  }
}
