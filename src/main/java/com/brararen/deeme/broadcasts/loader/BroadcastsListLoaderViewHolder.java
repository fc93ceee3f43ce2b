/*
 * Holds the loading row's view; no fields or binding are needed.
 */
package com.brararen.deeme.broadcasts.loader;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BroadcastsListLoaderViewHolder extends RecyclerView.ViewHolder {
    public BroadcastsListLoaderViewHolder(View itemView) {
        super(itemView);
    }
}
