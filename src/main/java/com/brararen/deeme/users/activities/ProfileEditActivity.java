/*
 * Hosts a ProfileEditFragment and sends the Up button through onBackPressed. Up therefore acts
 * like the system back key, popping the fragment back stack if it has entries and otherwise
 * finishing, instead of navigating to a parent activity.
 */
package com.brararen.deeme.users.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.users.ProfileEditFragment;

public class ProfileEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        if (savedInstanceState == null) {
            replaceFragment(R.id.content, new ProfileEditFragment(), false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
