/*
 * Feeds a RecyclerView from a list of AdapterItems, handing each row to one of three binders:
 * posts, review cards or the loader row. The post and review-card binders share two click
 * subjects, which callers read through the getters to receive single and double taps. setItems and
 * setLoading only pass data on to the two interceptors, so the caller must notify the adapter
 * afterwards to redraw. Row ids come from each item's getId and are declared stable.
 */
package com.brararen.deeme.broadcasts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brararen.deeme.broadcasts.list.BroadcastsListBinder;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoader;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoaderBinder;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoaderInterceptor;
import com.brararen.deeme.broadcasts.review.ReviewCardsBinder;
import com.brararen.deeme.broadcasts.review.ReviewCardsDataInterceptor;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.ReviewCard;

import java.util.List;

import rx.subjects.PublishSubject;

public class BroadcastsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final PublishSubject<BroadcastsListView.ItemClick> clickStream = PublishSubject.create();
  private final PublishSubject<BroadcastsListView.ItemClick> doubleClickStream = PublishSubject.create();
  private List<AdapterItem> items;
  private BroadcastsListBinder broadcastsListBinder;
  private ReviewCardsBinder reviewCardsBinder;
  private BroadcastsListLoaderBinder loaderBinder;
  private ReviewCardsDataInterceptor reviewCardsDataInterceptor;
  private BroadcastsListLoaderInterceptor
      loaderInterceptor;

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  /**
   * Both binders get the same subjects, so a tap on a post or on a review card lands in one
   * stream. Stable ids make RecyclerView track rows by getItemId, so each item's id must be unique
   * and must not change between setItems calls.
   */
  public BroadcastsListAdapter(Context context) {
    broadcastsListBinder = new BroadcastsListBinder(clickStream, doubleClickStream);
    reviewCardsBinder = new ReviewCardsBinder(clickStream, doubleClickStream);
    loaderBinder = new BroadcastsListLoaderBinder();

    reviewCardsDataInterceptor = new ReviewCardsDataInterceptor(context);
    loaderInterceptor = new BroadcastsListLoaderInterceptor();
    setHasStableIds(true);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Only post, review-card and loader types have holders; any other reported type, such as
    // TYPE_USER_PROFILE, throws here.
    switch (viewType) {
      case AdapterItem.TYPE_POST:
        holder = broadcastsListBinder.onCreateViewHolder(parent, viewType);
        break;
      case AdapterItem.TYPE_REVIEW_CARD:
        holder = reviewCardsBinder.onCreateViewHolder(parent, viewType);
        break;
      case AdapterItem.TYPE_LOADER:
        holder = loaderBinder.onCreateViewHolder(parent, viewType);
        break;
      default:
        throw new RuntimeException("Unknown viewType");
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final AdapterItem item = items.get(position);

    // Dispatch is by Java class, not by getType. An item's class must therefore match the type it
    // reports, or the holder created for that type goes to a different binder.
    if (item instanceof Post) {
      broadcastsListBinder.onBindViewHolder(holder, position, item);
    } else if (item instanceof ReviewCard) {
      reviewCardsBinder.onBindViewHolder(holder, position, item);
    } else if (item instanceof BroadcastsListLoader) {
      loaderBinder.onBindViewHolder(holder, position, item);
    } else {
      throw new RuntimeException("Unknown viewType");
    }
  }

  @Override
  public int getItemCount() {
    // Before the first setItems the list is null, so the adapter reports zero rows.
    return items == null ? 0 : items.size();
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getId();
  }

  /**
   * The same list reference is kept and given to the loader interceptor first, then the
   * review-card interceptor. No notify happens here.
   */
  public void setItems(List<AdapterItem> items) {
    this.items = items;
    loaderInterceptor.onSetItems(this.items);
    reviewCardsDataInterceptor.onSetItems(this.items);
  }

  public PublishSubject<BroadcastsListView.ItemClick> getClickStream() {
    return clickStream;
  }

  public PublishSubject<BroadcastsListView.ItemClick> getDoubleClickStream() {
    return doubleClickStream;
  }

  /**
   * Only forwards the flag; the caller calls notifyDataSetChanged.
   */
  public void setLoading(boolean isLoading) {
    loaderInterceptor.onSetLoading(isLoading);
  }
}
