/*
 * Hosts the search screen. It places a SearchFragment in the content container, adds the back
 * button, and opens a user's profile when one is chosen.
 */
package com.brararen.deeme.search;

import android.os.Bundle;
import android.view.View;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;

/**
 * Opened by BaseActivity.onSearchRequested. SearchFragment puts the search field in the toolbar.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // On recreation the fragment manager restores the existing SearchFragment, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            replaceFragment(R.id.content, new SearchFragment(), false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    public void onShowUserProfile(User user, View sharedView) {
        // The profile intent is built by ActivityLaunchUtils from the chosen user.
        startActivity(ActivityLaunchUtils.getProfileActivityIntent(this, user));
    }
}
