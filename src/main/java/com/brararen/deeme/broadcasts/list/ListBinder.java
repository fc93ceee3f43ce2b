/*
 * Creates and binds view holders for one item type on behalf of an adapter.
 */
package com.brararen.deeme.broadcasts.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brararen.deeme.broadcasts.AdapterItem;

public interface ListBinder {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final AdapterItem item);
}
