/*
 * Hosts the phone-change fragment, passing it the country prefix from the launching intent. When
 * onPhoneChanged is called, it saves the number and the connect_contacts flag to preferences,
 * returns the number under "phone" with RESULT_OK, and finishes.
 */
package com.brararen.deeme.users.activities;

import android.content.Intent;
import android.os.Bundle;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.users.ChangePhoneFragment;

public class ChangePhoneActivity extends BaseActivity {

    private boolean connectContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);

        String countryPrefix = getIntent().getStringExtra("country");
        // Defaults to true when the caller does not pass the extra; the value is saved to
        // preferences only once the phone actually changes.
        connectContacts = getIntent().getBooleanExtra("connect_contacts", true);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            replaceFragment(R.id.content, ChangePhoneFragment.getInstance(countryPrefix), false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    public void onPhoneChanged(String phone) {
        Intent data = new Intent();
        data.putExtra("phone", phone);
        PreferenceUtils.putString(this, "phone_number", phone);
        PreferenceUtils.putBoolean(this, "connect_contacts", connectContacts);

        setResult(RESULT_OK, data);
        finish();
    }
}
