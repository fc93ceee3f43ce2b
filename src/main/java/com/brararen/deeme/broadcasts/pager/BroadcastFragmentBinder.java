/*
 * Turns a broadcast item into its pager page. The item is cast to Post, so any other item type
 * throws, and it is passed with the data-source key to BroadcastFragment.newInstance.
 */
package com.brararen.deeme.broadcasts.pager;

import android.support.v4.app.Fragment;

import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.single.BroadcastFragment;
import com.brararen.deeme.models.Post;

public class BroadcastFragmentBinder implements PagerBinder {
    @Override
    public Fragment getItem(AdapterItem post, String dataSource) {
        return BroadcastFragment.newInstance((Post) post, 0, dataSource, 0);
    }
}
