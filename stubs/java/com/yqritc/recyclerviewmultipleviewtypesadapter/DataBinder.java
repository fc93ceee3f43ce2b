// Stand-in for the unserved recyclerview-multiple-viewtypes-adapter library: one kind of row in a
// DataBindAdapter; its change notifications are translated to adapter positions.
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class DataBinder<VH extends RecyclerView.ViewHolder> {

    private final DataBindAdapter adapter;

    public DataBinder(DataBindAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract VH newViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH holder, int position);

    public abstract int getItemCount();

    public final void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public final void notifyBinderItemChanged(int position) {
        adapter.notifyItemChanged(adapter.getPosition(this, position));
    }

    public final void notifyBinderItemInserted(int position) {
        adapter.notifyItemInserted(adapter.getPosition(this, position));
    }

    public final void notifyBinderItemRemoved(int position) {
        adapter.notifyItemRemoved(adapter.getPosition(this, position));
    }
}
