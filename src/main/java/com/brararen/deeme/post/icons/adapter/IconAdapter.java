/*
 * Adapts a list of icons to a RecyclerView and shows each icon's image through the universal image
 * loader. Binding a row first clears its image. If the icons manager already has a temp file for
 * the icon, that file is shown at once. Otherwise the manager produces the bitmap on the IO
 * scheduler, and the resulting path is displayed on the main thread. Each view holder keeps the
 * subscription for its pending load and cancels it when the row is rebound.
 */
package com.brararen.deeme.post.icons.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.tools.IconsManager;
import com.brararen.deeme.tools.SimpleSubscriber;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IconAdapter extends AbstractAdapter<Icon, IconAdapter.ViewHolder> {
  private final IconsManager iconsManager;

  public IconAdapter(IconsManager iconsManager) {
    this.iconsManager = iconsManager;
    setHasStableIds(true);
  }

  @Override public long getItemId(int position) {
    // Stable ids take only the most significant 64 bits of the icon's UUID; setHasStableIds in the
    // constructor relies on these differing between icons.
    return getItem(position).id.getMostSignificantBits();
  }

  //RECYCLER CALLBACKs

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemLayoutView = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.item_icon, parent, false);
    return new ViewHolder(itemLayoutView);
  }

  @Override public void onBindViewHolder(final ViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    final Icon icon = getItem(position);

    // Clearing first stops a recycled row from showing its previous icon while the new one loads.
    ImageLoader.getInstance().displayImage(null, holder.imageIcon);

    // The cache key is the icon id followed by "-bmp"; a null result means no temp file exists
    // yet.
    String bitmap = iconsManager.getTempFile(icon.id + "-bmp");
    if (bitmap != null) {
      // Cancels any load still pending for the row's previous icon, since the cached file is shown
      // immediately.
      holder.setIconSubscription(null);
      ImageLoader.getInstance().displayImage(bitmap, holder.imageIcon);
    } else {
      // The work runs on the IO scheduler and the result is applied on the Android main thread,
      // because views may only be touched there.
      Subscription subscription = iconsManager.getIconBitmap(icon)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SimpleSubscriber<String>() {
          @Override public void onError(Throwable e) {
            e.printStackTrace();
          }

          @Override public void onNext(String s) {
            ImageLoader.getInstance().displayImage(s, holder.imageIcon);
          }
        });
      // Storing the subscription lets the next bind of this holder cancel it.
      holder.setIconSubscription(subscription);
    }
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    private Subscription iconSubscription;

    @Bind(R.id.image_icon) protected ImageView imageIcon;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
    /**
     * Unsubscribes the earlier load before keeping the new one; passing null just cancels it.
     */
    public void setIconSubscription(Subscription iconSubscription) {
      if  (this.iconSubscription != null) {
        this.iconSubscription.unsubscribe();
      }
      this.iconSubscription = iconSubscription;
    }
  }
}
