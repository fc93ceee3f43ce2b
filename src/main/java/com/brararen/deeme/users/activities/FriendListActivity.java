/*
 * Hosts a FriendListFragment for the account id and user name in the launch extras. The fragment
 * can call back into this activity to set the action bar title and to open a user's profile.
 */
package com.brararen.deeme.users.activities;

import android.os.Bundle;
import android.view.View;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.users.FriendListFragment;

import java.util.UUID;

public class FriendListActivity extends BaseActivity {

    /**
     * Has the same string value as GroupMemberListActivity.EXTRA_GROUP_ID, so the two screens use
     * the same extra key.
     */
    public static final String EXTRA_USER_ID = "com.brararen.deeme.extra.id";
    public static final String EXTRA_USER_NAME = "com.brararen.deeme.extra.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        if (savedInstanceState == null) {
            // The extra must hold a UUID, otherwise this cast throws; only the first creation
            // reads the extras.
            UUID accountId = (UUID) getIntent().getSerializableExtra(EXTRA_USER_ID);
            String userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            replaceFragment(R.id.content, FriendListFragment.newInstance(accountId, userName), false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    /**
     * Takes a String, so calls with a String argument resolve here rather than to
     * Activity.setTitle(CharSequence). Without an action bar it does nothing.
     */
    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Opens the profile screen with a plain startActivity, using the intent built by
     * ActivityLaunchUtils.
     */
    public void onShowUserProfile(User user, View sharedView) {
        startActivity(ActivityLaunchUtils.getProfileActivityIntent(this, user));
    }

}
