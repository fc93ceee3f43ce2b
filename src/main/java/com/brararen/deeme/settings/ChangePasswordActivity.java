/*
 * Hosts ChangePasswordFragment in the content container of the activity_block_list layout, and
 * turns on the back button after creation in the same way as BlockListActivity.
 */
package com.brararen.deeme.settings;

import android.os.Bundle;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;

public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        replaceFragment(R.id.content, new ChangePasswordFragment(), false);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }
}
