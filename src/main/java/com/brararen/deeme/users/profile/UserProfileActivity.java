/*
 * Opens a user's profile either from a link in the intent data or from a user ID extra, placing a
 * ProfileFragment into R.id.content. For a link, the text after the "@" is taken as a user name
 * and looked up asynchronously, with the result handled on the main thread. lookupPending records
 * that the lookup has not finished; it is saved with the instance state so that a recreation
 * repeats the lookup. The subscription is dropped in onDestroy, so a result that arrives later
 * adds no fragment.
 */
package com.brararen.deeme.users.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.SimpleSubscriber;

import java.util.UUID;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class UserProfileActivity extends BaseActivity {
    public static final String EXTRA_USER_ID = "com.brararen.deeme.extra.user_id";
    private static final String STATE_LOOKUP_PENDING = "lookup_pending";

    private Subscription profileSubscription;
    private boolean lookupPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // The fragment is added on first creation, or on recreation while the lookup was still pending.
        if (savedInstanceState == null || savedInstanceState.getBoolean(STATE_LOOKUP_PENDING)) {
            if (getIntent().getData() != null) {
                String url = getIntent().getData().toString();
                // For data such as "x/@alice" the name becomes "alice"; with no "@", indexOf
                // returns -1 and the whole string is used.
                String userName = url.substring(url.indexOf("@") + 1);
                lookupPending = true;
                profileSubscription = getBaseApplication().getUserDataManager().getUserProfile(userName).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<User>() {
                            @Override
                            public void onError(Throwable e) {
                                // On failure the title shows a not-found message and no fragment
                                // is added.
                                lookupPending = false;
                                setTitle(getResources().getString(R.string.text_user_not_found));
                            }

                            @Override
                            public void onNext(User user) {
                                lookupPending = false;
                                replaceFragment(R.id.content,ProfileFragment.getInstance(user.id), false);
                            }
                        });
            } else if (getIntent().hasExtra(EXTRA_USER_ID))
                replaceFragment(R.id.content, ProfileFragment.getInstance((UUID) getIntent().getSerializableExtra(EXTRA_USER_ID)), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the activity is recreated before the lookup ends, this flag makes onCreate start the
        // lookup again rather than leave the content empty.
        outState.putBoolean(STATE_LOOKUP_PENDING, lookupPending);
    }

    @Override
    protected void onDestroy() {
        if (profileSubscription != null) {
            profileSubscription.unsubscribe();
            profileSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every other item goes to the base class.
        boolean rv = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else
            rv = super.onOptionsItemSelected(item);
        return rv;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_profile, menu);
        return true;
    }
}
