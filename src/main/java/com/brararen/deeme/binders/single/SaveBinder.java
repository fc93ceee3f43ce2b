package com.brararen.deeme.binders.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

/**
 * A single fixed "save" row; a click goes to the item click listener.
 */
public class SaveBinder extends AbstractItemBinder<Object, RecyclerView.ViewHolder> {

    public SaveBinder(DataBindAdapter adapter) {
        super(adapter);
    }

    @Override
    public long getItemId(int position) {
        // A fixed negative id, beside BroadcastBinder's -1 and ProgressBinder's -4.
        return -2L;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_save, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }
}
