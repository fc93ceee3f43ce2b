/*
 * Shows a single broadcast post in a fragment, with the post owner shown in the action bar. On
 * first creation it reads a post id and a view state from the launching intent and asks the
 * application's post data manager for that broadcast. On the main thread, the subscriber fills the
 * action bar's custom user view from the post's owner and places a BroadcastFragment in R.id.post.
 * A post that arrives after the state was saved is held in pendingPost and delivered on the next
 * onResume. The interface methods fade the app bar and switch the system bars between a hidden,
 * immersive mode and a normal one.
 */
package com.brararen.deeme.broadcasts.single;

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
import com.brararen.deeme.comments.HideableUIActivity;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.abstracts.InsetActivity;
import com.brararen.deeme.post.abstracts.UserActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.SimpleAnimatorListener;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;

import java.util.UUID;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BroadcastActivity extends BaseActivity implements HideableUIActivity, UserActivity, InsetActivity {

    /**
     * Carries the post's UUID as a Serializable; onCreate casts it back to UUID, so any other
     * Serializable type throws ClassCastException there.
     */
    public static final String EXTRA_POST_ID = "com.brararen.deeme.extra.post_id";
    /**
     * Int view state passed unchanged to BroadcastFragment.newInstance; it defaults to 0 when the
     * intent lacks it.
     */
    public static final String EXTRA_VIEW_STATE = "com.brararen.deeme.extra.view_state";

    private View appBarView;
    private View insetReference;

    private int viewState;

    /**
     * Kept so onDestroy can unsubscribe; it stays null when onCreate found a restored fragment and
     * started no load.
     */
    private Subscription postSubscription;
    /**
     * Set only by the subscriber's onNext while the fragment manager's state is saved; onResume
     * delivers it once.
     */
    private Post pendingPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);

        UUID id = (UUID) getIntent().getSerializableExtra(EXTRA_POST_ID);
        viewState = getIntent().getIntExtra(EXTRA_VIEW_STATE, 0);

        // Loads on first creation. After recreation the fragment manager restores the fragment in
        // R.id.post, and loading again would replace it; it loads again only if none was restored.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.post) == null) {
            PostDataManager dataManager = getBaseApplication().getPostDataManager();
            postSubscription = dataManager.getBroadcast(id)
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(getPostSubscriber());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingPost != null) {
            Post post = pendingPost;
            // Cleared before delivery so that if onNext finds the state still saved and stores the
            // post again, that new value is not lost.
            pendingPost = null;
            // A new subscriber is built only to reuse its onNext handling; it is not subscribed to
            // anything.
            getPostSubscriber().onNext(post);
        }
    }

    @Override
    protected void onDestroy() {
        if (postSubscription != null) {
            // Stops further deliveries to a subscriber whose callbacks use this activity.
            postSubscription.unsubscribe();
            postSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        // Home closes the comments first, then the likers, and finishes only when neither is
        // showing; every branch consumes the event.
        if (id == android.R.id.home) {
            // Check if the event should be consumed
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.post);
            // Assumes any fragment in R.id.post is a BroadcastFragment; another type would throw
            // ClassCastException here.
            BroadcastFragment postFragment = (BroadcastFragment) fragment;

            if (postFragment != null && postFragment.isCommentsShowing()) {
                postFragment.hideComments();
                handled = true;

            } else if (postFragment != null && postFragment.isLikersShowing()) {
                postFragment.hideLikers();
                handled = true;

            } else {
                finish();
                handled = true;
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Must run before hideUI or showUI, which use appBarView set here.
        setUpAppBar();
        showSystemWindows();
    }

    private void setUpAppBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable back button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setShowHideAnimationEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // setUser reads this custom view through getCustomView, so it relies on this having
            // run.
            actionBar.setCustomView(R.layout.layout_user);
        }

        appBarView = findViewById(R.id.appBar);
    }

    @Override
    public void onBackPressed() {
        // Puts the system bars back to the normal layout before the activity leaves.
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
        // Unlike setUpAppBar, this does not check for a missing action bar.
        View v = getSupportActionBar().getCustomView();

        ImageView userImage = (ImageView) v.findViewById(R.id.image_user);
        TextView userName = (TextView) v.findViewById(R.id.text_username);

        // The placeholder is set first so a previous user's image is not shown while ImageLoader
        // loads the new one.
        userImage.setImageResource(R.drawable.ic_profile_placeholder_list_small);
        ImageLoader.getInstance().displayImage(user.profileImageUri, userImage);

        userName.setText(user.screenName);
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityLaunchUtils.getProfileActivityIntent(BroadcastActivity.this, user));
            }
        });
    }

    @Override
    public void hideUI() {
        // The app bar fades to alpha 0 and becomes GONE only when the animation ends.
        fadeViewOut(appBarView);
        hideSystemWindows();
    }

    private void hideSystemWindows() {
        // From KitKat, sticky immersive mode hides both the status and navigation bars. On Jelly
        // Bean only the status bar is hidden. Below Jelly Bean nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView()
                       .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                               | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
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
            // The two layout flags are kept in both modes, so content is laid out the same whether
            // the bars are shown or hidden; only the hide flags are dropped.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    private void fadeViewIn(final View view) {
        // Clearing the listener stops fadeViewOut's end callback from setting the view to GONE
        // after this fade-in has started.
        view.animate()
            .alpha(1)
            .setListener(null);
        // Made visible at once so the rise in alpha can be seen.
        view.setVisibility(View.VISIBLE);
    }

    private void fadeViewOut(final View view) {
        view.animate()
            .alpha(0)
            .setListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
    }

    @Override
    public View getReferenceView() {
        // Looked up once and cached for later calls.
        if (insetReference == null) {
            insetReference = findViewById(R.id.reference);
        }

        return insetReference;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private SimpleSubscriber<Post> getPostSubscriber() {
        // Each call returns a new subscriber instance.
        return new SimpleSubscriber<Post>() {
            @Override
            public void onError(Throwable throwable) {
                // Errors go to the application's error reporting; nothing is shown on screen.
                getBaseApplication().sendError(throwable);
            }

            @Override
            public void onNext(Post post) {
                // After the state is saved the post is kept and shown on the next resume.
                if (getSupportFragmentManager().isStateSaved()) {
                    pendingPost = post;
                    return;
                }
                // No fragment is added to an activity that is already finishing.
                if (!isFinishing()) {
                    setUser(post.owner);

                    BroadcastFragment fragment = BroadcastFragment.newInstance(post,
                            viewState,
                            post.id.toString(),
                            1);
                    replaceFragment(R.id.post, fragment, false);
                }
            }
        };
    }
}
