/*
 * Callback that receives one loaded page of users, or a signal that loading failed.
 */
package com.brararen.deeme.explore.interfaces;

import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;

public interface OnListLoadedListener {
    void onItemsLoaded(PagedItems<User> users);

    void onError();
}
