package com.brararen.deeme.broadcasts.loader;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.list.ListBinder;

/**
 * The loader row shown under a list while its next page loads. Nothing is bound to it.
 */
public class BroadcastsListLoaderBinder implements ListBinder {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
        return new BroadcastsListLoaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, AdapterItem item) {
    }
}
