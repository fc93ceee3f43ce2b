/*
 * Shows a swipeable tutorial whose pages depend on the stored account creation time. Accounts
 * created before a fixed cutoff date get the TutorialExistingAdapter pages, and later ones get the
 * TutorialPagerAdapter pages. The branch taken is also sent to analytics as dimension 1, as "old"
 * or "new".
 */
package com.brararen.deeme.tutorial;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tutorial.existing.TutorialExistingAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TutorialActivity extends BaseActivity {
    @Bind(R.id.pager)
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so setContentView has already placed the pager's
        // layout.
        onUserData();
    }

    private void onUserData() {
        try {
            // The cutoff is parsed in the default locale and time zone, so it marks local midnight
            // of that day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date firstDate = sdf.parse("2016-01-26");

            // created_at is read as epoch milliseconds and wrapped in a Date so it can be compared
            // with the cutoff.
            Date createdAt = new Date(PreferenceUtils.getLong(this, "created_at"));
            String dimensionString;
            FragmentPagerAdapter pagerAdapter;
            // Only a strictly earlier time takes the "old" path. A timestamp exactly at the
            // cutoff's midnight goes to "new".
            if (createdAt.before(firstDate)) {

                pagerAdapter = new TutorialExistingAdapter(getSupportFragmentManager(), this);
                dimensionString = "old";
            } else {
                pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), this);
                dimensionString = "new";
            }
            getBaseApplication().getAnalytics().sendDimension(1, dimensionString);
            pager.setAdapter(pagerAdapter);
        } catch (ParseException e) {
            // On a parse failure, no adapter is set and no dimension is sent, so the pager stays
            // empty.
            e.printStackTrace();
        }
    }
}
