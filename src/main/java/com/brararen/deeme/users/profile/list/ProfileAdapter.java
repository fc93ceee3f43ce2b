/*
 * Feeds a RecyclerView with a profile header, then posts, then whatever the loader interceptor
 * contributes, handing view creation and binding to binders that are set from outside. Holders are
 * created by matching the item's type code and bound by matching the item's class. setItems
 * rebuilds the list by running the profile, broadcasts and loader interceptors in that order over
 * a fresh list. Only the loader interceptor is created in the constructor. The binder and data
 * interceptor setters must therefore be called before setItems or any layout pass, because those
 * fields start null. Stable ids come from each item's getId.
 */
package com.brararen.deeme.users.profile.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brararen.deeme.binders.single.ProfileBinder;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.list.BroadcastsListBinder;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoader;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoaderBinder;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoaderInterceptor;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * These subjects are created once, are final, and are handed to callers through the getters,
     * so subscribers can attach before any items exist.
     */
    private final PublishSubject<BroadcastsListView.ItemClick> clickStream;
    private final PublishSubject<BroadcastsListView.ItemClick> doubleClickStream;
    private ProfileBinder profileBinder;
    private BroadcastsListBinder broadcastsListBinder;
    private ProfileDataInterceptor profileDataInterceptor;
    private ProfileBroadcastsDataInterceptor broadcastsDataInterceptor;
    /**
     * This is the one collaborator built internally, which lets setLoading be called before any of
     * the other setters.
     */
    private BroadcastsListLoaderInterceptor loaderInterceptor;
    private BroadcastsListLoaderBinder loaderBinder;
    /**
     * This field is null until setItems first runs. getItemCount treats null as empty, but the
     * position-based methods assume the list is set.
     */
    private List<AdapterItem> items;

    public ProfileAdapter(){
        clickStream = PublishSubject.create();
        doubleClickStream = PublishSubject.create();
        loaderInterceptor = new BroadcastsListLoaderInterceptor();
        // Stable ids let RecyclerView match holders to items across rebuilds, so getId must be
        // distinct for different items.
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code picks the holder in onCreateViewHolder, so every AdapterItem
        // must report one of the three codes handled there.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each of the three codes maps to exactly one binder. Any other code throws instead of
        // returning a null holder.
        switch (viewType){
            case 1000:
                holder = broadcastsListBinder.onCreateViewHolder(parent, viewType);
                break;
            case 1002:
                holder = loaderBinder.onCreateViewHolder(parent, viewType);
                break;
            case 1004:
                holder = profileBinder.onCreateViewHolder(parent, viewType);
                break;
            default:
                throw new RuntimeException("Unknown viewType");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the item's class rather than its type code. That class must agree
        // with the binder that created the holder for the same type, or the binder receives a
        // holder it did not build.
        AdapterItem item = items.get(position);
        if (item instanceof Post) {
            broadcastsListBinder.onBindViewHolder(holder, position, item);
        } else if (item instanceof User) {
            profileBinder.onBindViewHolder(holder, position, item);
        } else if (item instanceof BroadcastsListLoader){
            loaderBinder.onBindViewHolder(holder, position, item);
        } else {
            throw new RuntimeException("Unknown viewType");
        }
    }

    @Override
    public int getItemCount() {
        // Returning 0 while items is null keeps RecyclerView from calling the position-based
        // methods before the first setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    // The passed list is not used; the items are rebuilt from the interceptors.
    public void setItems(List<AdapterItem> items) {
        // A new list is built on every call, and no notify method is called here. The caller must
        // refresh the view after a rebuild.
        this.items = new ArrayList<>();
        // The header goes first, at index 0. Because the interceptor inserts a blank User when
        // none is set, the header row is always present.
        profileDataInterceptor.onSetItems(this.items);
        // Posts are appended after the header. Nothing is added if no posts have been set.
        broadcastsDataInterceptor.onSetItems(this.items);
        loaderInterceptor.onSetItems(this.items);
    }

    public PublishSubject<BroadcastsListView.ItemClick> getClickStream() {
        return clickStream;
    }

    public PublishSubject<BroadcastsListView.ItemClick> getDoubleClickStream() {
        return doubleClickStream;
    }

    public void setProfileBinder(ProfileBinder profileBinder) {
        this.profileBinder = profileBinder;
    }

    public void setBroadcastsBinder(BroadcastsListBinder broadcastsBinder) {
        this.broadcastsListBinder = broadcastsBinder;
    }

    public void setLoaderBinder(BroadcastsListLoaderBinder loaderBinder) {
        this.loaderBinder = loaderBinder;
    }

    public void setProfileDataInterceptor(ProfileDataInterceptor profileDataInterceptor) {
        this.profileDataInterceptor = profileDataInterceptor;
    }

    public void setBroadcastsDataInterceptor(ProfileBroadcastsDataInterceptor broadcastsDataInterceptor) {
        this.broadcastsDataInterceptor = broadcastsDataInterceptor;
    }

    /**
     * This only forwards the flag to the loader interceptor. The method itself neither rebuilds
     * items nor calls a notify method.
     */
    public void setLoading(boolean isLoading) {
        loaderInterceptor.onSetLoading(isLoading);
    }
}
