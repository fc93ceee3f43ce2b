/*
 * Adapter item with fixed view type 1003 and fixed id -102.
 */
package com.brararen.deeme.models;

import com.brararen.deeme.broadcasts.AdapterItem;

public class ReviewCard implements AdapterItem {
    @Override
    public int getType() {
        return 1003;
    }

    @Override
    public long getId() {
        return -102L;
    }
}
