/*
 * Adapts a list of AdapterItems for a RecyclerView and routes each row by its type to one of two
 * binders: post rows go to PostsListBinder, which is given clickStream, and the loader row goes to
 * BroadcastsListLoaderBinder. The list is held by reference, and BroadcastsListLoaderInterceptor
 * receives both that list and the loading flag. Row ids come from the items, because stable ids
 * are on.
 */
package com.brararen.deeme.post.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoader;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoaderBinder;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoaderInterceptor;
import com.brararen.deeme.userlists.inbox.UnseenPostsState;

import java.util.List;
import java.util.UUID;

import rx.subjects.PublishSubject;

/**
 * Grid of a conversation's posts plus, while a page loads, one loader row at the end. Taps go to
 * the click stream.
 */
public class PostsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Created once and handed to the post binder, so subscribers from getClickStream receive the
   * taps of every post row.
   */
  private final PublishSubject<BroadcastsListView.ItemClick> clickStream = PublishSubject.create();
  /**
   * Null until setItems; getItemCount treats that as empty, but the position-based methods need it
   * set.
   */
  private List<AdapterItem> items;
  private final PostsListBinder postsListBinder;
  private final BroadcastsListLoaderBinder loaderBinder;
  private final BroadcastsListLoaderInterceptor loaderInterceptor;

  public PostsListAdapter(Context context, UUID accountId, UnseenPostsState unseenPostsState) {
    postsListBinder = new PostsListBinder(clickStream, accountId, unseenPostsState);
    loaderBinder = new BroadcastsListLoaderBinder();
    loaderInterceptor = new BroadcastsListLoaderInterceptor();
    // With stable ids, getItemId must return a distinct id that does not change for each item.
    setHasStableIds(true);
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The type comes from getItemViewType, so a new AdapterItem type needs a case here or creation
    // throws.
    switch (viewType) {
      case AdapterItem.TYPE_POST:
        return postsListBinder.onCreateViewHolder(parent, viewType);
      case AdapterItem.TYPE_LOADER:
        return loaderBinder.onCreateViewHolder(parent, viewType);
      default:
        throw new RuntimeException("Unknown viewType");
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AdapterItem item = items.get(position);
    // Chooses the binder by class rather than by getType, so a loader item must be a
    // BroadcastsListLoader to reach the loader binder.
    if (item instanceof BroadcastsListLoader) {
      loaderBinder.onBindViewHolder(holder, position, item);
    } else {
      postsListBinder.onBindViewHolder(holder, position, item);
    }
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getId();
  }

  /**
   * Keeps the caller's list, which the loader interceptor changes. The caller notifies.
   */
  public void setItems(List<AdapterItem> items) {
    this.items = items;
    // The interceptor gets the same list object that items refers to, so its changes show up in
    // what the adapter reads.
    loaderInterceptor.onSetItems(this.items);
  }

  public PublishSubject<BroadcastsListView.ItemClick> getClickStream() {
    return clickStream;
  }

  public void setLoading(boolean isLoading) {
    // Only forwards the flag; the interceptor decides whether the loader row appears, and nothing
    // is notified here.
    loaderInterceptor.onSetLoading(isLoading);
  }
}
