/*
 * Marks the list's trailing loading row with a fixed type and id.
 */
package com.brararen.deeme.broadcasts.loader;

import com.brararen.deeme.broadcasts.AdapterItem;

public class BroadcastsListLoader implements AdapterItem {

    @Override
    public int getType() {
        return 1002;
    }

    @Override
    public long getId() {
        return -101L;
    }
}
