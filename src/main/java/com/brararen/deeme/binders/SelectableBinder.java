/*
 * Decorator that adds multi-select checkboxes to a wrapped binder's rows. Selection is kept per
 * local position in a SparseBooleanArray. bindViewHolder shows it on the row's Checkable,
 * onItemClick toggles it, and getSelection maps the selected positions back to items in list
 * order.
 */
package com.brararen.deeme.binders;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Checkable;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectableBinder<T> extends AbstractItemBinderDecorator<T, RecyclerView.ViewHolder> {

    /**
     * Positions that were never set read as false.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private final int checkableLayoutId;

    public SelectableBinder(DataBindAdapter dataBindAdapter, AbstractItemBinder binder, @IdRes int checkableLayoutId) {
        super(dataBindAdapter, binder);
        this.checkableLayoutId = checkableLayoutId;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Checkable checkable = (Checkable) holder.itemView.findViewById(checkableLayoutId);
        checkable.setChecked(selectedItems.get(position, false));

        super.bindViewHolder(holder, position);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Toggles the entry, so an unset position 2 becomes selected. notifyBinderItemChanged
        // rebinds the row later, while the lines below update the clicked view at once.
        setSelection(position, !selectedItems.get(position, false));
        // immediate feedback
        Checkable checkable = (Checkable) v.findViewById(checkableLayoutId);
        checkable.setChecked(selectedItems.get(position, false));

        super.onItemClick(v, position);
    }

    public void setSelection(int position, boolean selected) {
        this.selectedItems.put(position, selected);
        notifyBinderItemChanged(position);
    }

    public List<T> getSelection() {
        List<T> items = new ArrayList<>();

        // Only indexes within the data set are checked, so selections beyond its size are ignored.
        for (int i = 0; i < getDataSet().size(); i++) {
            if (selectedItems.get(i, false)) {
                items.add(getDataSet().get(i));
            }
        }
        return items;
    }
}
