/*
 * Adds or removes the loading row at the end of the list it is given, changing that same list
 * directly.
 */
package com.brararen.deeme.broadcasts.loader;

import com.brararen.deeme.broadcasts.AdapterItem;

import java.util.List;

public class BroadcastsListLoaderInterceptor {

    private List<AdapterItem> items;

    public void onSetItems(List<AdapterItem> items) {
        // Only a reference is kept, so later calls change the caller's list.
        this.items = items;
    }

    public void onSetLoading(boolean isLoading) {
        // A null or empty list is left alone, so a loader row never becomes the only item.
        if (items != null && !items.isEmpty()) {
            if (isLoading) {
                // Repeated loading calls add at most one loader row.
                if (!isLastItemLoader()) {
                    items.add(new BroadcastsListLoader());
                }
            } else if (isLastItemLoader()) {
                items.remove(items.size() - 1);
            }
        }
    }

    private boolean isLastItemLoader() {
        return items.get(items.size() - 1) instanceof BroadcastsListLoader;
    }
}
