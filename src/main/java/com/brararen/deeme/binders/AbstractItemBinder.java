/*
 * Base for one section of a multi-type RecyclerView adapter. It holds that section's item list and
 * wires item click, long click and per-button click listeners onto each bound row. Positions here
 * are local to the binder's own list. bindViewHolder reads the listeners at bind time, so only
 * listeners registered before a row is bound take effect on it. The handlers it creates look the
 * item up again by position through getItem when clicked. Subclasses supply getItemId and the view
 * holder.
 */
package com.brararen.deeme.binders;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AbstractItemBinder<T, VH extends RecyclerView.ViewHolder> extends DataBinder<VH> {

    private OnItemClickListener<T> listener;
    private OnItemLongClickListener<T> longListener;
    /**
     * Maps a view id inside the row to its click listener. A concurrent map lets addItemButton run
     * while bindViewHolder iterates over it.
     */
    private final ConcurrentMap<Integer, OnItemButtonClickListener<T>> buttons = new ConcurrentHashMap<>();
    private List<T> items = new ArrayList<>();

    public AbstractItemBinder(DataBindAdapter dataBindAdapter) {
        super(dataBindAdapter);
    }

    @Override
    public void bindViewHolder(VH holder, final int position) {
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler goes through onItemClick rather than calling the listener
                    // directly, so a subclass that overrides onItemClick sees the click.
                    AbstractItemBinder.this.onItemClick(v, position);
                }
            });
        }

        if (longListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AbstractItemBinder.this.onItemLongClock(v, position);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        for (Map.Entry<Integer, OnItemButtonClickListener<T>> entry : buttons.entrySet()) {
            // Every registered id must exist in the row layout, because the result of findViewById
            // is used without a check.
            holder.itemView.findViewById(entry.getKey()).setOnClickListener(getButtonListener(position, entry.getValue()));
        }
    }

    @NonNull
    private View.OnClickListener getButtonListener(final int position, final OnItemButtonClickListener<T> listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item is fetched at click time, so it reflects the list as it is then,
                    // and it may be null if the list has shrunk below position.
                    listener.onItemButtonClicked(getItem(position), v, position);
                }
            }
        };
    }

    protected void onItemClick(View v, int position) {
        if (listener != null) {
            listener.onItemClicked(getItem(position), v, position);
        }
    }

    protected void onItemLongClock(View v, int position) {
        if (longListener != null) {
            longListener.onItemLongClicked(getItem(position), v, position);
        }
    }

    public T getItem(int position) {
        // An out-of-range position, for example 5 in a three-item list, or a null list gives null
        // instead of throwing.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<T> longListener) {
        this.longListener = longListener;
    }

    public List<T> getDataSet() {
        // Returns the live list, not a copy; changes made through it skip the binder
        // notifications.
        return items;
    }

    public void setDataSet(List<T> dataSet) {
        // The list is stored as given, so the caller keeps sharing it.
        this.items = dataSet;
    }

    public abstract long getItemId(int position);

    public void removeItem(int position) {
        items.remove(position);
        // Removing first and then notifying keeps the adapter's item count consistent with items.
        notifyBinderItemRemoved(position);
    }

    public void addItemButton(@IdRes int buttonViewId, OnItemButtonClickListener<T> listener) {
        buttons.put(buttonViewId, listener);
    }

    public interface OnItemClickListener<T> {
        void onItemClicked(T item, View view, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClicked(T item, View view, int position);
    }

    public interface OnItemButtonClickListener<T> {
        void onItemButtonClicked(T item, View view, int position);
    }
}
