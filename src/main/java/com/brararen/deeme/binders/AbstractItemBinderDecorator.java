/*
 * Wraps another AbstractItemBinder and forwards every overridden call to it. The wrapped binder
 * therefore keeps the items, listeners and buttons, while subclasses add behaviour around chosen
 * calls. Because bindViewHolder forwards, the row handlers installed are the wrapped binder's, and
 * those call the wrapped binder's onItemClick.
 */
package com.brararen.deeme.binders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.List;

public class AbstractItemBinderDecorator<T, VH extends RecyclerView.ViewHolder> extends AbstractItemBinder<T, VH> {

    /**
     * Receives all forwarded calls. It may itself be a decorator, since it is typed as the base
     * class.
     */
    private final AbstractItemBinder<T, VH> binder;

    public AbstractItemBinderDecorator(DataBindAdapter dataBindAdapter, AbstractItemBinder<T, VH> binder) {
        super(dataBindAdapter);
        this.binder = binder;
    }

    /**
     * Exposes the wrapped binder so callers can reach its own methods.
     */
    public AbstractItemBinder<T, VH> getBinder() {
        return binder;
    }

    @Override
    public void bindViewHolder(VH holder, int position) {
        binder.bindViewHolder(holder, position);
    }

    @Override
    protected void onItemClick(View v, int position) {
        binder.onItemClick(v, position);
    }

    @Override
    protected void onItemLongClock(View v, int position) {
        binder.onItemLongClock(v, position);
    }

    @Override
    public T getItem(int position) {
        return binder.getItem(position);
    }

    @Override
    public int getItemCount() {
        return binder.getItemCount();
    }

    @Override
    public void setItemClickListener(OnItemClickListener<T> listener) {
        binder.setItemClickListener(listener);
    }

    @Override
    public void setItemLongClickListener(OnItemLongClickListener<T> longListener) {
        binder.setItemLongClickListener(longListener);
    }

    @Override
    public void addItemButton(int buttonViewId, OnItemButtonClickListener<T> listener) {
        binder.addItemButton(buttonViewId, listener);
    }

    @Override
    public List<T> getDataSet() {
        return binder.getDataSet();
    }

    @Override
    public void setDataSet(List<T> dataSet) {
        binder.setDataSet(dataSet);
    }

    @Override
    public long getItemId(int position) {
        return binder.getItemId(position);
    }

    @Override
    public void removeItem(int position) {
        binder.removeItem(position);
    }

    @Override
    public VH newViewHolder(ViewGroup parent) {
        // The wrapped binder creates the row views, so the row layout is its layout.
        return binder.newViewHolder(parent);
    }
}
