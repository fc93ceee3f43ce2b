/*
 * Hosts GroupMemberListFragment for the group UUID in EXTRA_GROUP_ID and opens a user's profile
 * when the fragment calls onShowUserProfile. The fragment casts its activity to this class, so the
 * fragment must be hosted here.
 */
package com.brararen.deeme.users.activities;

import android.os.Bundle;
import android.view.View;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.users.GroupMemberListFragment;

import java.util.UUID;

public class GroupMemberListActivity extends BaseActivity {

    public static final String EXTRA_GROUP_ID = "com.brararen.deeme.extra.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the friend-list layout; the fragment goes into that layout's R.id.content
        // container.
        setContentView(R.layout.activity_friend_list);

        if (savedInstanceState == null) {
            // The extra must be a UUID, otherwise the cast throws; a missing extra passes null to
            // the fragment.
            UUID groupId = (UUID) getIntent().getSerializableExtra(EXTRA_GROUP_ID);
            replaceFragment(R.id.content, GroupMemberListFragment.newInstance(groupId), false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    public void onShowUserProfile(User user, View sharedView) {
        startActivity(ActivityLaunchUtils.getProfileActivityIntent(this, user));
    }
}
