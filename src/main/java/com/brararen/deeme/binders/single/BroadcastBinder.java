/*
 * Supplies a single checkbox row for broadcasting, with one selected flag that a click toggles and
 * that every rebind copies back into the checkbox. The row always counts as one item with the
 * fixed id -1. The flag lives in the binder rather than the holder, so it survives view recycling.
 */
package com.brararen.deeme.binders.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

public class BroadcastBinder extends AbstractItemBinder<Object, RecyclerView.ViewHolder> {

    private boolean isSelected;

    public BroadcastBinder(DataBindAdapter adapter) {
        super(adapter);
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public long getItemId(int position) {
        return -1L;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_broadcast, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The checkbox view must implement Checkable for this cast, and its state is taken from
        // the flag rather than from the recycled view.
        Checkable checkbox = ((Checkable) holder.itemView.findViewById(R.id.checkbox));
        checkbox.setChecked(isSelected);

        super.bindViewHolder(holder, position);
    }

    @Override
    protected void onItemClick(View v, int position) {
        // The flag flips first and the clicked row's checkbox is updated directly, before the base
        // click handling runs.
        isSelected = !isSelected;
        Checkable checkbox = ((Checkable) v.findViewById(R.id.checkbox));
        checkbox.setChecked(isSelected);

        super.onItemClick(v, position);
    }
}
