/*
 * Hosts the broadcast pager screen. On a first start it reads the view state, view type and
 * data-source key from the launching intent and places a BroadcastsPagerFragment into R.id.post;
 * the up-button handler later casts that container's fragment back to this type. onPostCreate sets
 * up the action bar with a custom user view and stores the app bar view, so hideUI and showUI rely
 * on it having run. hideUI and showUI fade that bar and switch the system bars between hidden and
 * visible, and every exit path restores them. The up button closes open comments, then open
 * likers, on the selected page before it finishes the screen.
 */
package com.brararen.deeme.broadcasts.pager;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.broadcasts.single.BroadcastFragment;
import com.brararen.deeme.comments.HideableUIActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.abstracts.InsetActivity;
import com.brararen.deeme.post.abstracts.UserActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.SimpleAnimatorListener;

public class BroadcastsPagerActivity extends BaseActivity implements HideableUIActivity, UserActivity, InsetActivity {
    /**
     * Passing this as EXTRA_VIEW_TYPE turns off the adapter's interceptors in the pager fragment.
     * Any other value, including the default 0, leaves them on.
     */
    public static final int VIEW_TYPE_PROFILE = 1;
    public static final String EXTRA_VIEW_STATE = "com.brararen.deeme.extra.view_state";
    public static final String EXTRA_VIEW_TYPE = "com.brararen.deeme.extra.view_type";
    public static final String EXTRA_DATA_SOURCE = "com.brararen.deeme.extra.data_source";

    private View appBarView;
    private View insetReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);

        // This runs only on a fresh start. After recreation the fragment manager brings back the
        // existing pager fragment, so a new one is not built from the intent again.
        if (savedInstanceState == null) {
            // Missing int extras become 0. A missing data source stays null, and the pager
            // fragment then falls back to its own default key.
            int viewState = getIntent().getIntExtra(BroadcastsPagerActivity.EXTRA_VIEW_STATE, 0);
            int viewType = getIntent().getIntExtra(BroadcastsPagerActivity.EXTRA_VIEW_TYPE, 0);
            String dataSource = getIntent().getStringExtra(BroadcastsPagerActivity.EXTRA_DATA_SOURCE);

            Fragment fragment = BroadcastsPagerFragment.newInstance(viewState, dataSource, viewType);
            replaceFragment(R.id.post, fragment, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.post);
            // getSelectedFragment returns null when the current page is not a BroadcastFragment or
            // has not been created yet. In that case the up button simply finishes.
            BroadcastFragment broadcastFragment = ((BroadcastsPagerFragment) fragment).getSelectedFragment();
            // Each press closes only one layer, checking comments before likers.
            if (broadcastFragment != null && broadcastFragment.isCommentsShowing()) {
                broadcastFragment.hideComments();
            } else if (broadcastFragment != null && broadcastFragment.isLikersShowing()) {
                broadcastFragment.hideLikers();
            } else {
                finish();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpAppBar();
        showSystemWindows();
    }

    private void setUpAppBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setShowHideAnimationEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // setUser later fills this layout with the avatar and screen name.
            actionBar.setCustomView(R.layout.layout_user);
        }

        // hideUI and showUI fade this view.
        appBarView = findViewById(R.id.appBar);
    }

    @Override
    public void onBackPressed() {
        // The system bars are restored before leaving, so the hidden state set by hideUI is not
        // carried past this screen.
        showSystemWindows();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        showSystemWindows();
        super.finish();
    }

    @Override
    public void setUser(final User user) {
        // The action bar and its custom view are assumed to exist, so this must be called after
        // onPostCreate has run setUpAppBar.
        final ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        final View actionBarView = actionBar.getCustomView();

        ImageView imageUser = (ImageView) actionBarView.findViewById(R.id.image_user);
        TextView textUserName = (TextView) actionBarView.findViewById(R.id.text_username);

        // The placeholder shows until the image loader replaces it, which also clears any previous
        // user's avatar.
        imageUser.setImageResource(R.drawable.ic_profile_placeholder_list_small);
        ImageLoader.getInstance().displayImage(user.profileImageUri, imageUser);
        textUserName.setText(user.screenName);

        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastsPagerActivity.this.startActivity(ActivityLaunchUtils.getProfileActivityIntent(BroadcastsPagerActivity.this, user));
            }
        });
    }

    @Override
    public void hideUI() {
        fadeViewOut(appBarView);
        hideSystemWindows();
    }

    private void hideSystemWindows() {
        // KitKat and later add the sticky immersive flag, so a swipe shows the bars only
        // temporarily. Jelly Bean up to KitKat hides them without that flag, and older versions
        // leave the bars alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void showUI() {
        fadeViewIn(appBarView);
        showSystemWindows();
    }

    private void showSystemWindows() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Only the layout flags are kept, so content stays laid out behind the bars just as
            // when they were hidden and does not shift when they reappear.
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void fadeViewIn(View view) {
        // The view's animator keeps its listener between animations. Clearing it stops the GONE
        // callback set by fadeViewOut from firing when this fade-in ends.
        view.animate().alpha(1).setListener(null);
        view.setVisibility(View.VISIBLE);
    }

    private void fadeViewOut(final View view) {
        // Visibility becomes GONE only after the fade finishes, so the bar first fades to
        // transparent and then stops taking space.
        view.animate().alpha(0).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View getReferenceView() {
        // The view is looked up once and cached for later calls.
        if (insetReference == null) {
            insetReference = findViewById(R.id.reference);
        }
        return insetReference;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
