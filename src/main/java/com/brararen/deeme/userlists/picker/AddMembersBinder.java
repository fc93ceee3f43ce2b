/*
 * Supplies one fixed row, inflated from item_group_add_members, to the multi-type adapter. The row
 * carries no data, and its binding and clicks fall through to the base binder.
 */
package com.brararen.deeme.userlists.picker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

public class AddMembersBinder extends AbstractItemBinder<Object, RecyclerView.ViewHolder> {

    public AddMembersBinder(DataBindAdapter dataBindAdapter) {
        super(dataBindAdapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_group_add_members, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to hold
        // the inflated view.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever the adapter's data holds.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The single row gets the fixed id -1.
        return -1;
    }
}
