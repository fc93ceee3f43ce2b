// Stand-in for the unserved recyclerview-multiple-viewtypes-adapter library: an adapter whose rows
// come from several binders; view types, holder creation and binding are handed on to the binders.
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class DataBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The binder that owns rows of this view type. */
    protected abstract DataBinder getDataBinder(int viewType);

    /** Maps an adapter position to the position within its binder. */
    public abstract int getBinderPosition(int position);

    /** Maps a position within the binder to the adapter position. */
    protected abstract int getPosition(DataBinder binder, int binderPosition);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDataBinder(viewType).newViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getDataBinder(holder.getItemViewType()).bindViewHolder(holder, getBinderPosition(position));
    }
}
