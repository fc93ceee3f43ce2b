/*
 * Shows one broadcast post full-screen, with its media, like and comment buttons, and two slide-up
 * panels that host child fragments for comments and likers. onCreate reads the post, the initial
 * panel state, the data-source key and the list/single type from the arguments, and picks the data
 * source from them. onViewCreated wires insets, tap gestures and the child fragments, and
 * subscribes to the data source's change stream. Likes, deletes and comment counts go out through
 * the data source, and its events come back through that stream to re-enable the like button,
 * refresh counts or close the screen. onResume builds the media views from the post and onPause
 * releases the video, while two panel flags and isUIHidden track what is on screen.
 */
package com.brararen.deeme.broadcasts.single;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.animation.HeartAnimator;
import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.broadcasts.data.ListDataSource;
import com.brararen.deeme.broadcasts.data.SingleDataSource;
import com.brararen.deeme.broadcasts.likes.LikersFragment;
import com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent;
import com.brararen.deeme.comments.AbstractCommentsFragment;
import com.brararen.deeme.comments.BroadcastCommentsFragment;
import com.brararen.deeme.comments.HideableUIActivity;
import com.brararen.deeme.comments.HideableUIFragment;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.post.abstracts.InsetActivity;
import com.brararen.deeme.post.abstracts.InsetChangeListener;
import com.brararen.deeme.post.abstracts.PostDialogMoreOptions;
import com.brararen.deeme.post.abstracts.UpdateLikesNumberListener;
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

public class BroadcastFragment extends BaseFragment implements HideableUIFragment,
    UpdateLikesNumberListener {

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // CONSTANTS
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static final int STATE_NONE = 0;
  /**
   * Values for ARG_VIEW_STATE: the panel to open once the view exists, or none.
   */
  public static final int STATE_COMMENTS = 1;
  public static final int STATE_LIKERS = 2;

  /**
   * Bundle keys written by newInstance and read back in onCreate.
   */
  public static final String ARG_POST = "post";
  public static final String ARG_VIEW_STATE = "view_state";
  public static final String ARG_DATA_SOURCE = "data_source";
  public static final String ARG_TYPE = "type";

  /**
   * Values for ARG_TYPE: 1 makes a SingleDataSource seeded with the post, and 0 makes a
   * ListDataSource.
   */
  public static final int TYPE_LIST = 0;
  public static final int TYPE_SINGLE = 1;


  ////////////////////////////////////////////////////////////////////////////////////////////////
  // MEMBERS
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @Bind(R.id.image)
  protected ImageView imageView;
  @Bind(R.id.video_view_holder)
  protected ViewGroup videoViewHolder;
  @Bind(R.id.progress_bar)
  protected View progressBar;
  @Bind(R.id.video_progress)
  ProgressBar videoProgress;
  @Bind(R.id.play_button)
  protected ImageView playButton;
  @Bind(R.id.button_like)
  protected View likeButton;
  @Bind(R.id.button_show_likers)
  protected ImageView likersButton;
  @Bind(R.id.content)
  protected View content;
  @Bind(R.id.button_show_comments)
  protected ImageButton showCommentsButton;
  @Bind(R.id.comments)
  protected View comments;
  @Bind(R.id.likers)
  protected View likers;
  @Bind(R.id.layout_buttons)
  protected View buttons;
  @Bind(R.id.image_heart)
  public ImageView heartImage;

  /**
   * True from the moment a panel's show animation starts until its hide starts, not only while it
   * is fully visible.
   */
  protected boolean isCommentsShowing;
  protected boolean isLikersShowing;
  protected int viewState;
  private Post post;
  private PostViewModel viewModel;
  private VideoView videoView;
  private PostDataManager postDataManager;
  private boolean isUIHidden;
  private InsetChangeListener listener;
  private Subscription subscription;
  private Subscription shareSubscription;
  private BroadcastsDataSource dataSource;
  /**
   * Set on double-tap and cleared by the heart animation's end callback, so taps during the
   * animation neither like again nor restart it.
   */
  private boolean isAnimatingHeart;

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static BroadcastFragment newInstance(Post post, int viewState, String dataSource,
      int type) {
    // The state travels as arguments, so a re-created fragment reads the same post and options in
    // onCreate.
    BroadcastFragment postItemFragment = new BroadcastFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable(ARG_POST, post);
    bundle.putInt(ARG_VIEW_STATE, viewState);
    bundle.putString(ARG_DATA_SOURCE, dataSource);
    bundle.putInt(ARG_TYPE, type);
    postItemFragment.setArguments(bundle);
    return postItemFragment;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // OVERRIDES
  ////////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    post = getArguments().getParcelable(ARG_POST);
    // Repeated: the pager marks its page visible before creating it, while post was still null.
    setUserVisibleHint(getUserVisibleHint());
    viewState = getArguments().getInt(ARG_VIEW_STATE, STATE_NONE);
    // When no key is passed, "staff_picks" is used and the list type is assumed.
    String dataSourceKey = getArguments().getString(ARG_DATA_SOURCE, "staff_picks");
    int type = getArguments().getInt(ARG_TYPE, TYPE_LIST);
    postDataManager = getBaseApplication().getPostDataManager();
    if (type == TYPE_SINGLE) {
      dataSource = new SingleDataSource(postDataManager, dataSourceKey, post);
    } else if (type == TYPE_LIST) {
      dataSource = new ListDataSource(postDataManager, dataSourceKey);
    }
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_broadcast, container, false);
    return view;
  }

  @Override public void onViewCreated(View parent, Bundle savedInstanceState) {
    super.onViewCreated(parent, savedInstanceState);
    // The host activity must implement InsetActivity. Its reference view drives the insets applied
    // to content.
    View referenceView = ((InsetActivity) getActivity()).getReferenceView();
    listener = new InsetChangeListener(referenceView, content);
    parent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    // Runs the layout callback once by hand, so insets are applied before the first real layout
    // pass.
    listener.onGlobalLayout();
    setHasOptionsMenu(true);
    // The video progress bar works on a 0 to 1000 scale, starting empty.
    videoProgress.setMax(1000);
    videoProgress.setProgress(0);
    // Must be registered before the first draw: that one pre-draw pass parks both panels
    // off-screen, so the show animations have a start position.
    comments.getViewTreeObserver().addOnPreDrawListener(commentPreDrawListener);

    // Only on a fresh start. After re-creation the child fragment manager restores these fragments
    // itself, and replacing them would make new instances.
    if (savedInstanceState == null) {
      getChildFragmentManager().beginTransaction()
          .replace(R.id.likers, LikersFragment.newInstance(getPost().id))
          .commit();
    }

    if (savedInstanceState == null) {
      getChildFragmentManager().beginTransaction()
          .replace(R.id.comments, getCommentFragment())
          .commit();
    }

    // The panel opens through a posted runnable, so it runs after the current setup has finished
    // rather than inside onViewCreated.
    if (viewState == STATE_COMMENTS) {
      delayedShowComments();
    } else if (viewState == STATE_LIKERS) {
      delayedShowLikers();
    }

    setUpImageClicks();

    // Delivered on the main thread because the handler updates views. Unsubscribed in
    // onDestroyView.
    subscription = dataSource.getBroadcasts().getChangesStream()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BroadcastsListStateEventHandler());
  }

  private void setUpImageClicks() {
    final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      // Returning true for the down event makes the touch listener consume it, so the detector
      // keeps getting the rest of the gesture.
      @Override public boolean onDown(MotionEvent e) {
        return true;
      }

      // Fires only once the double-tap timeout has passed without a second tap, so a double-tap
      // never also toggles the UI.
      @Override public boolean onSingleTapConfirmed(MotionEvent e) {
        toggleUI();
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // Double-tap only ever likes, unlike the button, which toggles.
        if (!isAnimatingHeart) {
          isAnimatingHeart = true;
          dataSource.likeBroadcast(post);
          showHeart(heartImage);
        }
        return true;
      }
    });
    imageView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
      }
    });
  }

  private void showHeart(View view) {
    // The runnable runs when the heart animation completes and re-allows double-tap likes.
    HeartAnimator.showHeart(view, new Runnable() {
      @Override public void run() {
        isAnimatingHeart = false;
      }
    });
  }

  private void updateComments(Post post) {
    // Each update method makes a fresh PostViewModel around the given post. The last one built is
    // what showComments tests for null.
    viewModel = new PostViewModel(post);
    viewModel.updateComments(showCommentsButton);
  }

  @Override public void onDestroyView() {
    // subscription is set in every onViewCreated, while shareSubscription exists only after a
    // share has started.
    subscription.unsubscribe();
    if (shareSubscription != null) {
      shareSubscription.unsubscribe();
    }
    // Removed here too, in case the view is torn down before its first draw, when the listener
    // would not yet have removed itself.
    comments.getViewTreeObserver().removeOnPreDrawListener(commentPreDrawListener);
    listener.reset();
    // getView() is still valid here because super.onDestroyView() has not run yet.
    getView().getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    super.onDestroyView();
  }

  @OnClick(R.id.button_like)
  public void like(View view) {
    Post post = getPost();
    // The button stays disabled until the data source emits a change or an error event, whose
    // handler re-enables it. This blocks a second toggle while one is in flight.
    view.setEnabled(false);
    if (post.statistics.liked) {
      dataSource.unlikeBroadcast(post);
    } else {
      dataSource.likeBroadcast(post);
    }
  }

  /**
   * Removes itself on the first call, so it runs once per view. Moving each panel down by its own
   * height, for example 600 px for a 600 px panel, lets show animate translationY from 600 back to
   * 0.
   */
  protected final ViewTreeObserver.OnPreDrawListener commentPreDrawListener =
      new ViewTreeObserver.OnPreDrawListener() {
        @Override public boolean onPreDraw() {
          comments.getViewTreeObserver().removeOnPreDrawListener(this);
          comments.setTranslationY(comments.getHeight());
          comments.setAlpha(0);
          comments.setVisibility(View.GONE);
          likers.setTranslationY(likers.getHeight());
          likers.setAlpha(0);
          likers.setVisibility(View.GONE);
          isCommentsShowing = false;
          isLikersShowing = false;
          return true;
        }
      };


  private void delayedShowComments() {
    // A Handler created here posts to the main looper, so showComments runs on a later pass of the
    // message loop.
    new Handler().post(new Runnable() {
      @Override public void run() {
        showComments();
      }
    });
  }

  @OnClick(R.id.button_show_comments)
  public void showComments() {
    // Does nothing until a view model exists, which onResume or a change event creates. Before
    // that, a tap on the button is ignored.
    if (viewModel != null) {
      // Opening the panel counts as seeing all comments, so the unseen count is zeroed before the
      // button is redrawn.
      getPost().statistics.unseenComments = 0;
      updateComments(post);
      AbstractCommentsFragment commentsFragment =
          (AbstractCommentsFragment) getChildFragmentManager().findFragmentById(R.id.comments);
      commentsFragment.publishViewPost(true);
      if (!isCommentsShowing) {
        getBaseActivity().getSupportActionBar()
            .setHomeAsUpIndicator(R.drawable.ic_close);
        fadeViewOut(buttons);
        comments.setVisibility(View.VISIBLE);
        // setListener replaces any end listener left by hideComments on this same animator, so an
        // earlier hide cannot set the panel back to GONE.
        comments.animate()
            .alpha(1)
            .translationY(0)
            .setListener(new SimpleAnimatorListener() {
              @Override public void onAnimationEnd(Animator animation) {
                // The field may have been cleared by the time the animation ends, so it is checked
                // before use.
                if (comments != null) {
                  comments.setAlpha(1);
                }
              }
            });
        FlurryAgent.logEvent("open_comments");
        isCommentsShowing = true;
      }
    }
  }

  private void delayedShowLikers() {
    new Handler().post(new Runnable() {
      @Override public void run() {
        showLikers();
      }
    });
  }

  @OnClick(R.id.button_show_likers)
  public void showLikers() {
    if (!isLikersShowing) {
      // Reloads the likers fragment each time the panel opens, not just once.
      refreshLikersList();
      getBaseActivity().getSupportActionBar()
          .setHomeAsUpIndicator(R.drawable.ic_close);
      fadeViewOut(buttons);
      likers.setVisibility(View.VISIBLE);
      likers.animate()
          .alpha(1)
          .translationY(0)
          .setListener(new SimpleAnimatorListener() {
            @Override public void onAnimationEnd(Animator animation) {
              if (likers != null) {
                likers.setAlpha(1);
              }
            }
          });
      FlurryAgent.logEvent("open_likers");
      isLikersShowing = true;
    }
  }

  private void refreshLikersList() {
    ((LikersFragment) getChildFragmentManager().findFragmentById(R.id.likers)).onRefresh();
  }

  /**
   * A back press closes the comments panel first, then the likers panel, and only when neither is
   * open does it fall through to the base class. It returns true whenever a panel was closed.
   */
  @Override public boolean onBackPressed() {
    boolean isHandled = true;
    if (isCommentsShowing) {
      hideComments();
    } else if (isLikersShowing) {
      hideLikers();
    } else {
      isHandled = super.onBackPressed();
    }
    return isHandled;
  }

  public void hideComments() {
    // setUserVisibleHint can call this while the fragment has no activity, so there is then
    // nothing to animate.
    if (getBaseActivity() == null) {
      return;
    }
    if (isCommentsShowing) {
      getBaseActivity().getSupportActionBar()
          .setHomeAsUpIndicator(R.drawable.ic_arrow_back);
      // Slides the panel down by its current height and fades it out, then makes it GONE once it
      // ends, the reverse of showComments.
      comments.animate()
          .alpha(0)
          .translationY(comments.getHeight())
          .setListener(new SimpleAnimatorListener() {
            @Override public void onAnimationEnd(Animator animation) {
              if (comments != null) {
                comments.setAlpha(0);
                comments.setVisibility(View.GONE);
              }
            }
          });
      // The action buttons come back and the keyboard opened for typing a comment is closed.
      fadeViewIn(buttons);
      hideKeyboard();
      isCommentsShowing = false;
    }
  }

  public void hideLikers() {
    if (getBaseActivity() == null) {
      return;
    }
    // Same hide sequence as hideComments, applied to the likers panel.
    if (isLikersShowing) {
      getBaseActivity().getSupportActionBar()
          .setHomeAsUpIndicator(R.drawable.ic_arrow_back);
      likers.animate()
          .alpha(0)
          .translationY(likers.getHeight())
          .setListener(new SimpleAnimatorListener() {
            @Override public void onAnimationEnd(Animator animation) {
              if (likers != null) {
                likers.setAlpha(0);
                likers.setVisibility(View.GONE);
              }
            }
          });
      fadeViewIn(buttons);
      hideKeyboard();
      isLikersShowing = false;
    }
  }

  @Override public void toggleUI() {
    if (isUIHidden) {
      showUI();
    } else {
      hideUI();
    }
  }

  @Override public void showUI() {
    // content is null before the view is bound, and the host activity must implement
    // HideableUIActivity.
    if (content != null) {
      fadeViewIn(content);
      ((HideableUIActivity) getActivity()).showUI();
      isUIHidden = false;
    }
  }

  @Override public void hideUI() {
    if (content != null) {
      fadeViewOut(content);
      ((HideableUIActivity) getActivity()).hideUI();
      isUIHidden = true;
    }
    // Runs even when content is null, since hideKeyboard only needs the child fragment.
    hideKeyboard();
  }

  protected void hideKeyboard() {
    AbstractCommentsFragment commentsFragment =
        (AbstractCommentsFragment) getChildFragmentManager().findFragmentById(R.id.comments);
    // The comments fragment is absent until the child transaction in onViewCreated has run.
    if (commentsFragment != null) {
      commentsFragment.hideKeyboard();
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The media, likes and comments are rebuilt on every resume, because onPause released the
    // video view.
    updatePostView(post);
    updateLikes(post);
    updateComments(post);
  }

  public void updatePostView(Post post) {
    viewModel = new PostViewModel(post);
    viewModel.updateImageBackgroundColor(imageView);
    viewModel.updateMedia(imageView, progressBar);
    // A new video view is made each time and kept in videoView, so onPause and setUserVisibleHint
    // act on the latest one.
    videoView = viewModel.createVideoView(getContext(), videoViewHolder);
    viewModel.updatePostVideo(videoView, playButton, imageView, progressBar, videoProgress);
  }

  public void updateLikes(Post post) {
    viewModel = new PostViewModel(post);
    viewModel.updateLikes(likeButton, likersButton);
  }

  @Override public void onPause() {
    if (videoView != null) {
      videoView.release();
    }
    super.onPause();
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Before onCreate has set post, a visible hint falls to the else branch, and the owner is
    // passed again from onCreate. The host activity must implement UserActivity.
    if (isVisibleToUser && post != null) {
      ((UserActivity) getActivity()).setUser(post.owner);
    } else if (videoView != null) {
      videoView.stop();
    }
    // A page that leaves the screen closes any open panel. Both hide methods return early when
    // there is no activity.
    if (!isVisibleToUser) {
      hideComments();
      hideLikers();
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Options menu
  //////////////////////////////////////////////////////////////////////////////////////////////////

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_post_fullscreen, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean isHandled = false;
    int itemId = item.getItemId();
    // The owner's own post gets the broadcast dialog, with delete, share and save. Any other post
    // gets the general dialog, which also offers a report email.
    if (getPost().owner.id.equals(PreferenceUtils.getAccountId(getContext()))
        && itemId == R.id.action_more_options) {
      BroadcastDialogMoreOptions.OnMoreOptionsListener listener =
          new BroadcastDialogMoreOptions.OnMoreOptionsListener() {
            @Override public void onDeletePost(final Post post) {
              confirmDelete(getPost());
            }

            @Override public void onSharePost(Post post) {
              sharePost(post);
            }

            @Override public void onSaveToGallery(Post post) {
              if (getActivity() != null) {
                FileUtils.saveToGallery(getActivity(), post);
              }
            }
          };
      BroadcastDialogMoreOptions.getInstance(getActivity(), getPost(), listener).show();
      isHandled = true;
    } else if (itemId == R.id.action_more_options) {
      PostDialogMoreOptions.OnMoreOptionsListener listener =
          new PostDialogMoreOptions.OnMoreOptionsListener() {
            @Override public void onPostDelete(final Post post) {
              confirmDelete(post);
            }

            @Override public void onSharePost(Post post) {
              sharePost(post);
            }

            @Override public void onSaveToGallery(Post post) {
              if (getActivity() != null) {
                FileUtils.saveToGallery(getActivity(), post);
              }
            }

            @Override public void onReportPost(Post post) {
              Intent intent =
                  ActivityLaunchUtils.getReportEmailIntent(post.owner.username, post.media.uri);
              startActivity(intent);
            }
          };
      PostDialogMoreOptions.getInstance(getActivity(), post, listener).show();
      isHandled = true;
    }
    // Returns true when a dialog was shown, and otherwise lets the base class handle the item.
    return isHandled ? isHandled : super.onOptionsItemSelected(item);
  }

  private void confirmDelete(final Post post) {
    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // The progress shown here is hidden by the change handler, either on a matching delete
        // event or on an error while the page is visible.
        getBaseActivity().showProgress();
        dataSource.delete(post);
      }
    };
    Context context = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
    new AlertDialog.Builder(context)
        .setTitle(R.string.button_delete)
        .setMessage(R.string.text_confirm_delete_broadcast)
        .setPositiveButton(R.string.text_yes, positiveClickListener)
        .setNeutralButton(R.string.button_cancel, null)
        .show();
  }

  @Override public void onUpdateLikesNumber(long likes) {
    Post post = getPost();
    // The new count is written into the shared Post before redrawing, so later view-model rebuilds
    // also show it.
    post.statistics.likes = likes;
    updateLikes(post);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // GETTERS
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public Post getPost() {
    return post;
  }

  public boolean isCommentsShowing() {
    return isCommentsShowing;
  }

  public boolean isLikersShowing() {
    return isLikersShowing;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public void onNewCommentWritten() {
    // The raised count comes back as a change event, which redraws the comments button through
    // updateComments.
    dataSource.increaseCommentCount(post);
  }

  protected void sharePost(Post post) {
    // The file is saved to the cache on the io scheduler, and the share intent is built on the
    // main thread. The MIME type is taken from the cached file's uri string.
    shareSubscription = FileUtils.saveToCache(getActivity(), post)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SimpleSubscriber<Uri>() {
          @Override public void onError(Throwable throwable) {
            throwable.printStackTrace();
            getBaseApplication().sendError(throwable);
          }

          @Override public void onNext(Uri uri) {
            Intent shareIntent = ActivityLaunchUtils.getFileShareIntent(uri);
            String type = FileUtils.getMimeType(uri.toString());
            shareIntent.setType(type);
            FlurryAgent.logEvent("share_post");
            getActivity().startActivity(Intent.createChooser(shareIntent,
                getActivity().getString(R.string.title_share_profile)));
          }
        });
  }

  /**
   * Protected so a subclass can put a different comments fragment in the panel. The result must be
   * an AbstractCommentsFragment, since showComments and hideKeyboard cast to it.
   */
  protected AbstractCommentsFragment getCommentFragment() {
    return BroadcastCommentsFragment.getInstance(getPost());
  }

  private class BroadcastsListStateEventHandler extends SimpleSubscriber<BroadcastsListStateEvent> {
    @Override public void onNext(BroadcastsListStateEvent event) {
      // 3: broadcast changed, 4: broadcast removed, 2: error on change
      if (event.type == BroadcastsListStateEvent.TYPE_POST_CHANGED) {
        // Any change event redraws likes and comments from this fragment's own post, without
        // comparing ids.
        likeButton.setEnabled(true);
        updateLikes(post);
        updateComments(post);
      } else if (event.type == BroadcastsListStateEvent.TYPE_POST_DELETED) {
        // Only a delete of this page's post hides the progress and finishes the activity. Deletes
        // of other posts in the stream are ignored.
        if (post.id.equals(event.post.id)) {
          getBaseActivity().hideProgress();
          getBaseActivity().finish();
        }
      } else if (event.type == BroadcastsListStateEvent.TYPE_ERROR) {
        likeButton.setEnabled(true);
        // Only the visible page hides the progress and reports the error, so pages not on screen
        // do not report it.
        if (getUserVisibleHint()) {
          getBaseActivity().hideProgress();
          getBaseApplication().sendError(event.throwable);
        }
      }
    }
  }

  private void fadeViewIn(final View view) {
    view.animate()
        .alpha(1)
        .setListener(null);
    view.setVisibility(View.VISIBLE);
  }

  private void fadeViewOut(final View view) {
    view.animate()
        .alpha(0)
        .setListener(new SimpleAnimatorListener() {
          @Override public void onAnimationEnd(Animator animation) {
            // The view stays visible while it fades, and is made GONE only when the animation
            // ends.
            view.setVisibility(View.GONE);
          }
        });
  }
}
