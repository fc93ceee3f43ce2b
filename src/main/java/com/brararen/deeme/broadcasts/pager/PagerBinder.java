/*
 * Maps an adapter item and a data-source key to the Fragment shown as its page.
 */
package com.brararen.deeme.broadcasts.pager;

import android.support.v4.app.Fragment;

import com.brararen.deeme.broadcasts.AdapterItem;

public interface PagerBinder {
    Fragment getItem(AdapterItem adapterItem, String dataSource);
}
