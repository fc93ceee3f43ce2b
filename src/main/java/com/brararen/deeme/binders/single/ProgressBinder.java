/*
 * Adds or removes a single progress row: count is 0 or 1, and show and hide flip it and tell the
 * adapter about an insert or a removal at binder position 0.
 */
package com.brararen.deeme.binders.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

public class ProgressBinder extends AbstractItemBinder {
        private int count = 0;

        public ProgressBinder(DataBindAdapter adapter) {
            super(adapter);
        }

        @Override
        public long getItemId(int position) {
            // The fixed id -4 keeps this row apart from other fixed single-row ids, such as the
            // broadcast row's -1.
            return -4L;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        public void show() {
            // The guard stops a repeated show from reporting a second insertion for a row that
            // already exists; hide is guarded the same way.
            if (count == 0) {
                count = 1;
                notifyBinderItemInserted(0);
            }
        }

        public void hide() {
            if (count == 1) {
                count = 0;
                notifyBinderItemRemoved(0);
            }
        }
}
