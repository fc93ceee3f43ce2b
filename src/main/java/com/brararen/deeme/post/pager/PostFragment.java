/*
 * Shows one post full-screen, with its image or video, a seen-by line and a nested comments
 * fragment, and lets a tap hide or show the chrome together with the hosting activity. The post
 * and a data-source name come from the arguments. onCreate uses the application's PostDataManager
 * to resolve that data source to a shared list state, and a PostViewModel draws media and seen
 * text into the bound views. While the view exists, two subscriptions keep the seen text current:
 * last-seen updates from the application, and change events from the list state, which also finish
 * the activity when this post is deleted. The host activity is cast to InsetActivity, UserActivity
 * and HideableUIActivity, so it must implement all three.
 */
package com.brararen.deeme.post.pager;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent;
import com.brararen.deeme.comments.AbstractCommentsFragment;
import com.brararen.deeme.comments.HideableUIActivity;
import com.brararen.deeme.comments.HideableUIFragment;
import com.brararen.deeme.comments.PostCommentsFragment;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.LastSeen;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.notifications.tools.NativeNotificationsHandler;
import com.brararen.deeme.post.abstracts.InsetActivity;
import com.brararen.deeme.post.abstracts.InsetChangeListener;
import com.brararen.deeme.post.abstracts.PostDialogMoreOptions;
import com.brararen.deeme.post.abstracts.UserActivity;
import com.brararen.deeme.post.view.PostViewModel;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.FileUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleAnimatorListener;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.views.post.VideoView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostFragment extends BaseFragment implements HideableUIFragment {
    public static final String ARG_POST = "post";
    public static final String ARG_DATA_SOURCE = "data_source";
    @Bind(R.id.image)
    protected ImageView imageView;
    @Bind(R.id.video_view_holder)
    protected ViewGroup videoViewHolder;
    @Bind(R.id.progress_bar)
    protected View progressBar;
    @Bind(R.id.video_progress)
    protected ProgressBar videoProgress;
    @Bind(R.id.play_button)
    protected ImageView playButton;
    @Bind(R.id.content)
    protected View content;
    @Bind(R.id.text_seen)
    protected TextView seenText;
    /**
     * Starts false, so the first tap hides the chrome. showUI and hideUI set it, and toggleUI
     * reads it.
     */
    private boolean isUIHidden;
    private Post post;
    private InsetChangeListener listener;
    /**
     * Replaced on every updatePostView call, which runs on each resume. onPause releases it, and
     * it is stopped when the page stops being visible.
     */
    private VideoView videoView;
    private PostDataManager postDataManager;
    private BroadcastsListState state;
    /**
     * Change events from the list state; subscribed in onViewCreated and unsubscribed in
     * onDestroyView.
     */
    private Subscription subscription;
    private Subscription lastSeenSubscriber;
    /**
     * Stays null until the first share, hence the null check in onDestroyView.
     */
    private Subscription shareSubscription;
    private PostViewModel viewModel;

    /**
     * Arguments survive fragment recreation, which is why onCreate reads the post back from them.
     */
    public static PostFragment newInstance(Post post, String dataSource) {
        PostFragment fragment = new PostFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_POST, post);
        args.putString(ARG_DATA_SOURCE, dataSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_post, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes non-null arguments, so the fragment must be created through newInstance.
        post = getArguments().getParcelable(ARG_POST);
        String postDataSource = getArguments().getString(ARG_DATA_SOURCE);
        postDataManager = getBaseApplication().getPostDataManager();
        // The list state is shared for this data source. Deletes go through it, and its change
        // stream feeds BroadcastsListStateEventHandler.
        state = postDataManager.getPosts(postDataSource);
        viewModel = new PostViewModel(post);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View insetView = ((InsetActivity) getActivity()).getReferenceView();
        // The listener applies the activity's reference-view insets to content on each layout
        // pass. The direct onGlobalLayout call applies them once immediately, without waiting for
        // the first pass.
        listener = new InsetChangeListener(insetView, content);
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        listener.onGlobalLayout();

        setHasOptionsMenu(true);
        // The bar uses a 0 to 1000 scale. Progress values that updatePostVideo writes into this
        // bar must use the same scale.
        videoProgress.setMax(1000);
        videoProgress.setProgress(0);
        // replace rather than add, so any comments child the child manager restored is swapped for
        // a fresh one on this post.
        getChildFragmentManager().beginTransaction().replace(R.id.comments, PostCommentsFragment.getInstance(getPost())).commit();

        lastSeenSubscriber = getBaseApplication().getLastSeenObservable()
                .subscribe(new SimpleSubscriber<LastSeen>() {
                    @Override
                    public void onNext(LastSeen lastSeen) {
                        updateLastSeen(lastSeen);
                    }
                });

        // The handler touches views and the activity, so events are moved to the main thread.
        subscription = state.getChangesStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BroadcastsListStateEventHandler());
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop the pending image load, drop the subscriptions so no callback
        // reaches dead views, then detach the inset listener while getView() still returns the
        // view. super comes last.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        subscription.unsubscribe();
        lastSeenSubscriber.unsubscribe();
        if (shareSubscription != null) {
            shareSubscription.unsubscribe();
        }
        listener.reset();
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(listener);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because onPause releases the video view, and updatePostView creates
        // a new one.
        updatePostView();
    }

    private void updateLastSeen(LastSeen lastSeen) {
        // Events for other posts are ignored. The map is keyed by the user id string, so a later
        // view by the same user overwrites the earlier date.
        if (post != null && post.id.equals(lastSeen.postId)) {
            post.statistics.lastSeen.put(lastSeen.userId.toString(), lastSeen.date);

            viewModel.updateSeen(seenText, PreferenceUtils.getAccountId(getContext()));
        }
    }

    @Override
    @OnClick(R.id.image)
    public void toggleUI() {
        if (isUIHidden) {
            showUI();
        } else {
            hideUI();
        }
    }

    /**
     * The child at R.id.comments is a PostCommentsFragment, which this cast to its base type
     * accepts.
     */
    protected void hideKeyboard() {
        AbstractCommentsFragment fragment = (AbstractCommentsFragment) getChildFragmentManager().findFragmentById(R.id.comments);
        if (fragment != null) {
            fragment.hideKeyboard();
        }
    }

    /**
     * Replacing the listener with null stops a running fade-out from setting GONE after the view
     * has been shown again. Visibility changes at once while alpha animates up.
     */
    private void fadeViewIn(final View view) {
        view.animate()
                .alpha(1f)
                .setListener(null);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The view stays VISIBLE until alpha reaches 0, and only then becomes GONE.
     */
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

    /**
     * Sets the background colour first, then loads the media into the image view with the progress
     * bar, then builds the video view inside its holder and configures it with the play button and
     * progress views.
     */
    public void updatePostView() {
        viewModel.updateImageBackgroundColor(imageView);
        viewModel.updateMedia(imageView, progressBar);
        videoView = viewModel.createVideoView(getContext(), videoViewHolder);
        viewModel.updatePostVideo(videoView, playButton, imageView, progressBar, videoProgress);
        updateSeen();
    }

    private void updateSeen() {
        viewModel.updateSeen(seenText, PreferenceUtils.getAccountId(getContext()));
    }

    @Override
    public void onPause() {
        // Frees the player while paused; onResume builds a new one through updatePostView.
        if (videoView != null) {
            videoView.release();
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_post_fullscreen, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the more-options item is handled here; every other item, such as home, goes to
        // super.
        if (item.getItemId() == R.id.action_more_options) {
            PostDialogMoreOptions.getInstance(getActivity(),
                    post, new PostDialogMoreOptions.OnMoreOptionsListener() {
                        @Override
                        public void onPostDelete(Post post) {
                            confirmDelete(post);
                        }

                        @Override
                        public void onSharePost(Post post) {
                            sharePost(post);
                        }

                        @Override
                        public void onSaveToGallery(Post post) {
                            // By the time the dialog callback runs, the fragment may no longer be
                            // attached.
                            if (getActivity() != null) {
                                FileUtils.saveToGallery(PostFragment.this.getActivity(), post);
                            }
                        }

                        @Override
                        public void onReportPost(Post post) {
                            Intent intent = ActivityLaunchUtils
                                    .getReportEmailIntent(post.owner.username,
                                            post.media.uri);
                            startActivity(intent);
                        }
                    }
            ).show();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows progress when Yes is tapped. BroadcastsListStateEventHandler hides it when a
     * TYPE_POST_DELETED event for this post arrives, or on TYPE_ERROR while this page is visible.
     */
    private void confirmDelete(Post post) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getBaseActivity().showProgress();
                postDataManager.deletePost(state, post);
            }
        };
        // Wrapping the context applies the AlertDialogCustom style to the dialog.
        Context context = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.button_delete)
                .setMessage(R.string.confirm_post_delete)
                .setPositiveButton(R.string.text_yes, listener);
        // With a null listener, Cancel only dismisses the dialog.
        builder.setNeutralButton(R.string.button_cancel, null);
        builder.show();
    }

    protected void sharePost(Post post) {
        // Writes the post to the cache on the io scheduler, then on the main thread builds a share
        // intent. Its MIME type comes from the returned URI, the share is logged, and a chooser
        // opens.
        shareSubscription = FileUtils.saveToCache(getActivity(), post)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Uri>() {
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        getBaseApplication().sendError(throwable);
                    }

                    @Override
                    public void onNext(Uri uri) {
                        Intent shareIntent = ActivityLaunchUtils.getFileShareIntent(uri);
                        shareIntent.setType(FileUtils.getMimeType(uri.toString()));
                        FlurryAgent.logEvent("share_post");

                        getActivity().startActivity(Intent.createChooser(shareIntent,
                                getActivity().getString(R.string.title_share_profile)));
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When visible, the owner is shown in the activity's app bar. When hidden, any playing
        // video is stopped.
        if (isVisibleToUser && post != null) {
            ((UserActivity) getActivity()).setUser(post.owner);
        }
        else if (videoView != null) {
            videoView.stop();
        }
        // Marks this post active in both the notification handler and the data manager.
        // PostsPagerActivity clears these ids on pause and restores them on resume. The pager
        // makes a page visible before adding it, so onViewCreated repeats the call.
        if (isVisibleToUser && isAdded()) {
            NativeNotificationsHandler.getInstance().setActivePostId(getPost().id);
            getBaseApplication().getPostDataManager().setActivePostId(getPost().id);
        }
        // isAdded guards the child fragment manager, because visibility can be set before the
        // fragment is attached.
        if (isAdded()) {
            PostCommentsFragment fragment = (PostCommentsFragment) getChildFragmentManager().findFragmentById(R.id.comments);
            if (fragment != null && !isVisibleToUser) {
                fragment.hideInput();
                hideKeyboard();
            }
        }
    }

    /**
     * Lets the comments fragment publish that this post has been viewed.
     */
    public void publishViewPost() {
        // Does nothing until the comments child has been added.
        PostCommentsFragment fragment = (PostCommentsFragment) getChildFragmentManager().findFragmentById(R.id.comments);
        if (fragment != null) {
            fragment.publishViewPost(true);
        }
    }

    @Override
    public void showUI() {
        // Fades content in and asks the activity to restore its app bar and system bars.
        fadeViewIn(content);
        ((HideableUIActivity) getActivity()).showUI();
        isUIHidden = false;
    }

    @Override
    public void hideUI() {
        // Also hides the keyboard and the comment input, so no input stays open over the hidden
        // chrome.
        fadeViewOut(content);
        ((HideableUIActivity) getActivity()).hideUI();
        isUIHidden = true;
        hideKeyboard();
        PostCommentsFragment fragment = (PostCommentsFragment) getChildFragmentManager().findFragmentById(R.id.comments);
        if (fragment != null) {
            fragment.hideInput();
        }
    }

    @Override
    public boolean onBackPressed() {
        PostCommentsFragment fragment = (PostCommentsFragment) getChildFragmentManager().findFragmentById(R.id.comments);
        // When a comments child exists, its hideInput result decides whether the back press is
        // consumed, and super is not consulted.
        return fragment != null ? fragment.hideInput() : super.onBackPressed();
    }

    public Post getPost() {
        return post;
    }

    /**
     * Receives change events from the shared list state on the main thread while this fragment's
     * view exists.
     */
    private class BroadcastsListStateEventHandler extends SimpleSubscriber<BroadcastsListStateEvent> {
        @Override
        public void onNext(BroadcastsListStateEvent event) {
            if (event.type == BroadcastsListStateEvent.TYPE_POST_CHANGED) {
                // Refreshes the seen text on any post change, not only changes to this post.
                updateSeen();
            } else if (event.type == BroadcastsListStateEvent.TYPE_POST_DELETED) {
                // Deletion of another post in the same state is ignored. Deleting this post closes
                // the activity.
                if (post.id.equals(event.post.id)) {
                    getBaseActivity().hideProgress();
                    getBaseActivity().finish();
                }
            } else if (event.type == BroadcastsListStateEvent.TYPE_ERROR && getUserVisibleHint()) {
                getBaseActivity().hideProgress();
                getBaseApplication().sendError(event.throwable);
            }
        }
    }
}
