/*
 * Hosts post viewing in one of two modes. It shows either a pager of posts through
 * PostsPagerFragment, or, when EXTRA_NO_LIST is true, a single PostFragment loaded asynchronously
 * from a post id. Fragments use it for the app-bar user header, for hiding and showing chrome with
 * immersive system bars, and for the inset reference view. Across pause and resume it saves and
 * restores the active post id in the notification handler and the post data manager. In single
 * mode it also forwards visibility to the fragment itself.
 */
package com.brararen.deeme.post.pager;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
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
import com.brararen.deeme.notifications.tools.NativeNotificationsHandler;
import com.brararen.deeme.post.abstracts.InsetActivity;
import com.brararen.deeme.post.abstracts.UserActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.SimpleAnimatorListener;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;

import java.util.UUID;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PostsPagerActivity extends BaseActivity implements HideableUIActivity, UserActivity, InsetActivity {
    /**
     * When true, selects single-post mode instead of the pager.
     */
    public static final String EXTRA_NO_LIST = "com.brararen.deeme.extra.list";
    public static final String EXTRA_ID = "com.brararen.deeme.extra.id";
    public static final String EXTRA_POST_ID = "com.brararen.deeme.extra.post_id";
    public static final String EXTRA_ID_TYPE = "com.brararen.deeme.extra.type";
    public static final String EXTRA_DATA_SOURCE = "com.brararen.deeme.extra.data_source";
    private boolean isSingle;
    private View appBarView;
    /**
     * Active post id saved in onPause and restored in onResume; null before the first pause.
     */
    private UUID lastActivePost;
    private View insetReference;
    private Subscription postSubscription;
    /**
     * A loaded post that arrived after state was saved, held until the next onResume replays it.
     */
    private Post pendingPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        UUID userId = (UUID) getIntent().getSerializableExtra(EXTRA_ID);
        UUID postId = (UUID) getIntent().getSerializableExtra(EXTRA_POST_ID);
        isSingle = getIntent().getBooleanExtra(EXTRA_NO_LIST, false);
        // -1 when the extra is absent; passed unchanged to PostsPagerFragment.
        final int postsType = getIntent().getIntExtra(EXTRA_ID_TYPE, -1);
        // Content is created on first launch. After recreation the fragment manager restores
        // the fragment; a single post is loaded again only if no fragment was restored.
        if (savedInstanceState == null || (isSingle && getSupportFragmentManager().findFragmentById(R.id.post) == null)) {
            if (isSingle) {
                PostDataManager postDataManager = getBaseApplication().getPostDataManager();
                postSubscription = postDataManager.getPostOrBroadcast(postId, userId, false)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getPostSubscriber());
            }
            else {
                // Pager mode passes the user id and type to PostsPagerFragment and ignores
                // EXTRA_POST_ID.
                Fragment list = PostsPagerFragment.newInstance(userId, postsType);
                replaceFragment(R.id.post, list, false);
            }
        }
    }

    @NonNull
    private SimpleSubscriber<Post> getPostSubscriber() {
        return new SimpleSubscriber<Post>() {
            @Override
            public void onError(Throwable throwable) {
                getBaseApplication().sendError(throwable);
            }

            @Override
            public void onNext(Post post) {
                // After the state is saved the post is kept and shown on the next resume.
                if (getSupportFragmentManager().isStateSaved()) {
                    pendingPost = post;
                    return;
                }
                if (isSingle) {
                    setUser(post.owner);
                }
                if (!isFinishing()) {
                    replaceFragment(R.id.post, PostFragment.newInstance(post, "post"), false);
                    // Running the transaction now lets updateFragmentVisibility find the new
                    // fragment and mark it visible.
                    getSupportFragmentManager().executePendingTransactions();
                    updateFragmentVisibility(true);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingPost != null) {
            Post post = pendingPost;
            pendingPost = null;
            // Replays the held post through the same path as a fresh load, now that state can be
            // changed.
            getPostSubscriber().onNext(post);
        }
        // Puts back the id saved in onPause, which may be null.
        NativeNotificationsHandler.getInstance().setActivePostId(lastActivePost);
        getBaseApplication().getPostDataManager().setActivePostId(lastActivePost);
        updateFragmentVisibility(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the id the visible page set, then clears it so no post counts as active while the
        // activity is paused.
        lastActivePost = NativeNotificationsHandler.getInstance().getActivePostId();
        NativeNotificationsHandler.getInstance().setActivePostId(null);
        getBaseApplication().getPostDataManager().setActivePostId(null);
        updateFragmentVisibility(false);
    }

    @Override
    protected void onDestroy() {
        if (postSubscription != null) {
            postSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void updateFragmentVisibility(boolean show) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.post);
        // Only single mode forwards the hint, and never while finishing.
        if (isSingle && f != null && !isFinishing()) {
            f.setUserVisibleHint(show);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and state restore, once the support action bar is available.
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
            // This custom view is the one setUser fills with the owner's image and name.
            actionBar.setCustomView(R.layout.layout_user);
        }
        appBarView = findViewById(R.id.appBar);
    }

    @Override
    public void onBackPressed() {
        // Restores the system bars before leaving, so they are not left hidden.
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
        // Depends on the custom view installed by setUpAppBar.
        View view = getSupportActionBar().getCustomView();
        ImageView userImageView = ((ImageView) view.findViewById(R.id.image_user));
        TextView nameTextView = ((TextView) view.findViewById(R.id.text_username));
        // The placeholder goes in first, so a previous user's image is not shown while the new one
        // loads.
        userImageView.setImageResource(R.drawable.ic_profile_placeholder_list_small);
        ImageLoader.getInstance().displayImage(user.profileImageUri, userImageView);
        nameTextView.setText(user.screenName);
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityLaunchUtils.getProfileActivityIntent(PostsPagerActivity.this, user));
            }
        });
    }

    @Override
    public void hideUI() {
        fadeViewOut(appBarView);
        hideSystemWindows();
    }

    private void hideSystemWindows() {
        // From KitKat, immersive sticky hides both bars and they return only briefly on swipe.
        // Jelly Bean gets fullscreen only, and older versions keep the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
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
            // Keeps the stable and hide-navigation layout flags, so content does not jump when the
            // bars come back.
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    private void fadeViewIn(final View view) {
        // Clearing the listener stops a running fade-out from setting GONE after the app bar has
        // been shown again.
        view.animate()
                .alpha(1f)
                .setListener(null);
        view.setVisibility(View.VISIBLE);
    }

    private void fadeViewOut(final View view) {
        view.animate()
                .alpha(0f)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public View getReferenceView() {
        // Looked up on first use and cached after that.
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
