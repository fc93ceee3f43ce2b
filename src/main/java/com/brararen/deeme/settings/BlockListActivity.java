/*
 * Hosts the blocked-users screen: it inflates a layout with a content container, places a
 * BlockedListFragment in it, and turns on the back button once creation completes.
 */
package com.brararen.deeme.settings;

import android.os.Bundle;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;

public class BlockListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        replaceFragment(R.id.content, new BlockedListFragment(), false);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }
}
