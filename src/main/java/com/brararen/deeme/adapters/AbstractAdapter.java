package com.brararen.deeme.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brararen.deeme.binders.AbstractItemBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that holds the item list and an optional click listener, attached to each row at
 * bind time, as AbstractItemBinder does for binders.
 */
public abstract class AbstractAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> items = new ArrayList<>();
    private OnItemClickListener<T> listener;

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(getItem(position), v, position);
                }
            });
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes to it show after a notify.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public interface OnItemClickListener<T> extends AbstractItemBinder.OnItemClickListener<T> {
    }
}
