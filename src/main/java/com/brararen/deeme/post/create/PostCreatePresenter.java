/*
 * Drives the post editing screen by keeping a PostCreateModel in step with the text field, the
 * media renderer and the icon renderer. The media renderer shows a background image, color or
 * video with a swipe-chosen filter. On save or send it writes the model into the shared
 * NewPostModel post and passes it to PostUtils. Calls are expected in the order setView,
 * optionally onRestoreState, onResume, then onPause and clearView; after clearView, callbacks that
 * null-check view do nothing. Gestures move and scale the text, drag icons onto the icon button to
 * delete them, and swipe between filters.
 */
package com.brararen.deeme.post.create;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.larvalabs.svgandroid.SVG;
import com.brararen.deeme.R;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.post.NewPostModel;
import com.brararen.deeme.post.create.utils.PostIconRenderer;
import com.brararen.deeme.post.create.utils.PostMediaRenderer;
import com.brararen.deeme.post.create.views.DrawableIcon;
import com.brararen.deeme.post.create.views.GestureHandler;
import com.brararen.deeme.post.create.views.PostEditText;
import com.brararen.deeme.post.create.views.VideoSurfaceView;
import com.brararen.deeme.tools.FiltersManager;
import com.brararen.deeme.tools.IconsManager;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.font.FontsManager;
import com.brararen.deeme.tools.post.PostUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One object receives every edit event: icon drags, text and filter touches, and text changes.
 */
public class PostCreatePresenter implements PostIconRenderer.IconDragListener,
    GestureHandler.PostTextTouchListener, GestureHandler.PostFilterTouchListener, TextWatcher {

  /**
   * Single holder of the editing state. onResume pushes it into the views, and gestures and text
   * edits write back into it.
   */
  private PostCreateModel model;

  private final PostMediaRenderer postMediaRenderer;
  private final PostIconRenderer postIconRenderer;

  // text post properties
  private int[] textColors;

  private FontsManager fontsManager;
  private final List<Font> fonts;
  /**
   * Guards against overlapping font loads. It is cleared when a load starts and set again on
   * success or error, so font changes requested meanwhile are ignored.
   */
  private boolean isFontChangeable;

  private PostCreateView view;
  /**
   * Whether the presenter last opened the keyboard by forwarding a tap. onTextUp uses it to decide
   * whether a tap closes the keyboard or moves the cursor.
   */
  private boolean isKeyboardOpened;
  /**
   * True while an icon is held. It stops the icon picker from opening, because the icon button
   * then acts as a delete target.
   */
  private boolean isIconDragable;

  private IconsManager iconsManager;

  public PostCreatePresenter(FontsManager fontsManager, IconsManager iconsManager) {
    this.fontsManager = fontsManager;
    this.iconsManager = iconsManager;

    model = new PostCreateModel();

    postMediaRenderer = new PostMediaRenderer();
    postIconRenderer = new PostIconRenderer();
    // The icon renderer reports drags back here, through onIconDown, onIconMove and onIconUp.
    postIconRenderer.setIconDragListener(this);

    // load fonts synchronously
    fonts = fontsManager.getPostFontsList()
        .onErrorReturn(new Func1<Throwable, List<Font>>() {
          @Override
          public List<Font> call(Throwable throwable) {
            // A failed load gives an empty list, so fonts is never null. Font switching, text
            // color cycling and the post's font name are then skipped because of their isEmpty or
            // size checks.
            return new ArrayList<>();
          }
        })
        .toBlocking()
        .first();
    isFontChangeable = true;
  }

  public void setView(PostCreateView view) {
    this.view = view;
    // The text color palette comes from the rainbow array resource and is read here because it
    // needs a Context.
    textColors = view.getContext().getResources().getIntArray(R.array.rainbow);
    // clearView must remove this watcher, otherwise the edit text keeps calling a presenter that
    // no longer has a view.
    view.getPostEditText().addTextChangedListener(this);
  }

  public void clearView() {
    view.getPostEditText().removeTextChangedListener(this);
    view = null;
  }

  public void onRestoreState(Bundle savedInstanceState) {
    // Only the model is updated here; the views receive the restored values in the following
    // onResume.
    model.restoreState(savedInstanceState);
  }

  public void onResume() {
    view.getPostEditText().setPostText(model.postText);
    view.getPostEditText().setPostTextPosition(model.postTextPosition);
    view.getPostEditText().setPostTextSize(model.postTextSize);
    // Goes through setPostTextFont, so the typeface loads asynchronously. The call is skipped if a
    // font load is already running.
    setPostTextFont(model.postTextFontIndex);
    postMediaRenderer.setFilter(model.postFilter);

    // The renderer and the model share one list instance. Icons later added to or removed from
    // model.selectedIcons show up without another setIcons call.
    postIconRenderer.setIcons(model.selectedIcons);
    // Restored icons carry only their Icon, so their SVGs are fetched again.
    loadDrawableIcons(model.selectedIcons);

    view.getGestureHandler().setPostFilterTouchListener(this);
    view.getGestureHandler().setPostIconTouchListener(postIconRenderer);
    view.getGestureHandler().setPostTextTouchListener(this);

    // Renderers are attached and the media set up before rendering starts.
    view.getPostSurfaceView().setRenderers(postMediaRenderer, postIconRenderer);

    initPostMedia();

    view.getPostSurfaceView().startRendering();
  }

  /**
   * Fetches each icon's SVG on the io scheduler and attaches it on the main thread. After each one
   * arrives, the renderer recomputes its base matrix from that icon's width.
   */
  private void loadDrawableIcons(List<DrawableIcon> icons) {
    for (final DrawableIcon drawableIcon : icons) {
      iconsManager.getIconSVG(drawableIcon.icon)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SimpleSubscriber<SVG>() {
            @Override
            public void onNext(SVG icon) {
              drawableIcon.setIconSvg(icon);
              postIconRenderer.calculateIconBaseMatrix(drawableIcon.width);
            }
          });
    }
  }

  public void onPause() {
    VideoSurfaceView videoSurfaceView = view.getVideoSurfaceView();
    // Checked for null because the view may supply no video surface.
    if (videoSurfaceView != null) {
      videoSurfaceView.stopVideo();
    }
    view.getPostSurfaceView().stopRendering();
  }

  private void initPostMedia() {
    // The post type comes from the shared NewPostModel singleton. A type other than IMAGE, COLOR
    // or VIDEO sets up no media.
    PostType type = NewPostModel.getInstance().getPost().type;
    switch (type) {
      case IMAGE:
        initPostImage();
        break;
      case COLOR:
        initPostBackground();
        break;
      case VIDEO:
        initPostVideo();
        break;
      default:
        break;
    }
  }

  private void initPostImage() {
    Bitmap original = NewPostModel.getInstance().getPostImage();
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    // The renderer gets a one-element list holding the original bitmap, and the same list is
    // handed to FiltersManager to build filtered images in the background.
    bitmaps.add(original);
    postMediaRenderer.setImages(bitmaps);
    if (view != null && view.getContext() != null) {
      FiltersManager.getInstance().createFilteredImagesInBackground(view.getContext(), bitmaps);
    }
  }

  private void initPostBackground() {
    // Reads every entry of the background color array, using 0 for entries without a color, and
    // then recycles the TypedArray as that API requires.
    TypedArray typedArray = view.getContext().getResources().obtainTypedArray(R.array.post_background_colors);
    int colors[] = new int[typedArray.length()];
    for (int i = 0; i < typedArray.length(); i++) {
      colors[i] = typedArray.getColor(i, 0);
    }
    postMediaRenderer.setColors(colors);
    typedArray.recycle();
  }

  private void initPostVideo() {
    view.getVideoSurfaceView().setVideo(NewPostModel.getInstance().getPostVideo());
  }

  public void onClose() {
    if (view != null && view.getPostEditText() != null) {
      // Hides the soft keyboard using the edit text's window token.
      InputMethodManager imm =
          (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getPostEditText().getWindowToken(), 0);
    }
  }

  public void onOpenIcons() {
    if (!isIconDragable && view != null) {
      model.iconsSelectIsVisible = true;
      hideKeyboard();
      View iconsLayout = view.getIconsLayout();
      iconsLayout.setAlpha(0f);
      iconsLayout.setVisibility(View.VISIBLE);
      // Places the layout one measured height above its resting place, fully transparent, then
      // slides it down and fades it in over 200 ms.
      iconsLayout.setTranslationY(-iconsLayout.getMeasuredHeight());
      iconsLayout.animate()
          .translationY(0)
          .alpha(1f)
          .setDuration(200)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              iconsLayout.setVisibility(View.VISIBLE);
            }
          });
      // Surface rendering is skipped while the picker covers it; onCloseIcons switches it back on.
      view.getPostSurfaceView().setSkipRender(true);
    }
  }

  public void onCloseIcons() {
    if (view != null) {
      model.iconsSelectIsVisible = false;
      final View iconsLayout = view.getIconsLayout();
      // Reverses the opening animation, and the layout becomes GONE only once the animation has
      // finished.
      iconsLayout.animate()
          .translationY(-iconsLayout.getHeight())
          .alpha(0f)
          .setDuration(200)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              iconsLayout.setVisibility(View.GONE);
            }
          });
      view.getPostSurfaceView().setSkipRender(false);
    }
  }

  public void onSave() {
    if (view != null) {
      // Copies the model into the shared post first, so PostUtils works from the current edits.
      updatePostInformation();

      Bitmap originalImage = NewPostModel.getInstance().getPostImageOriginal();
      Post post = NewPostModel.getInstance().getPost();
      PostUtils postUtils = new PostUtils(view.getContext(), fontsManager, post, originalImage, model.selectedIcons);

      int displayWidth = view.getPostSurfaceView().getWidth();
      int displayHeight = view.getPostSurfaceView().getHeight();
      // savePost returns null on failure, which selects the error snackbar below.
      String uri = postUtils.savePost(displayWidth, displayHeight);

      // show finish save result to user
      if (uri == null) {
        Snackbar.make(view.getContentView(),
            view.getResources().getString(R.string.text_error), Snackbar.LENGTH_SHORT).show();
      } else {
        FlurryAnalytics.sendEvent("save_to_gallery", "location",
            FlurryAnalytics.VALUES_SAVE_TO_GALLERY[0]);
        Snackbar.make(view.getContentView(),
            view.getResources().getString(R.string.text_post_saved_to_gallery), Snackbar.LENGTH_SHORT).show();
      }
    }
  }

  public void onSend() {
    if (view != null) {
      // Rendering stops before the post is prepared; onResume restarts it if the screen is shown
      // again.
      view.getPostSurfaceView().stopRendering();
      // copy the current state into the post
      updatePostInformation();

      Bitmap originalImage = NewPostModel.getInstance().getPostImageOriginal();
      Post post = NewPostModel.getInstance().getPost();
      PostUtils postUtils = new PostUtils(view.getContext(), fontsManager, post, originalImage, model.selectedIcons);

      int displayWidth = view.getPostSurfaceView().getWidth();
      int displayHeight = view.getPostSurfaceView().getHeight();

      postUtils.preparePostForSending(displayWidth, displayHeight);

      // show recipients screen
      view.getNavigation().onShowRecipients();
    }
  }

  /**
   * The text fields come from the model, but the background color and filter are read from the
   * media renderer. textColor receives the color index, not a color value. The font name is set
   * only when fonts loaded.
   */
  private void updatePostInformation() {
    Post post = NewPostModel.getInstance().getPost();
    post.text = model.postText;
    post.textPosition = model.postTextPosition;
    post.fontSize = model.postTextSize;
    post.textColor = model.postTextColorIndex;
    post.backgroundColor = Utils.intToStringColor(postMediaRenderer.getColor());
    post.filter = postMediaRenderer.getFilter();

    if (fonts.size() > 0) {
      post.fontName = fonts.get(model.postTextFontIndex).fontName;
    }
  }

  private void setPostTextFont(int fontIndex) {
    if (isFontChangeable && !fonts.isEmpty()) {
      // The index is stored immediately, but the edit text changes typeface only once onNext
      // delivers the loaded font.
      isFontChangeable = false;
      model.postTextFontIndex = fontIndex;
      Font font = fonts.get(model.postTextFontIndex);
      fontsManager.getPostTypeface(font)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SimpleSubscriber<Font>() {
            @Override
            public void onError(Throwable e) {
              // Also re-enabled on error, so one failed load does not block font changes for good.
              isFontChangeable = true;
              e.printStackTrace();
            }

            @Override
            public void onNext(Font font) {
              isFontChangeable = true;
              // The view may have been cleared while the typeface was loading.
              if (view != null && view.getPostEditText() != null) {
                view.getPostEditText().setTextFont(font.typeface);
              }
            }
          });
    }
  }

  //region ICONS
  public void onIconSelected(Icon icon) {
    // The icon is added to the shared list straight away, so the renderer holds it before its SVG
    // has arrived.
    final DrawableIcon drawableIcon = new DrawableIcon(icon);
    model.selectedIcons.add(drawableIcon);

    iconsManager.getIconSVG(icon)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SimpleSubscriber<SVG>() {
          @Override
          public void onNext(SVG icon) {
            drawableIcon.setIconSvg(icon);
            postIconRenderer.calculateIconBaseMatrix(drawableIcon.width);
          }
        });
    onCloseIcons();
  }

  /**
   * Returns true only when it closed the icon picker, telling the caller the back press was used
   * up.
   */
  public boolean onBackPressed() {
    boolean isHandled = false;
    if (model.iconsSelectIsVisible) {
      onCloseIcons();
      isHandled = true;
    }
    return isHandled;
  }

  public void onSaveInstanceState(Bundle outState) {
    // Also writes the edits into the shared post, so NewPostModel matches the saved model.
    updatePostInformation();
    model.saveState(outState);
  }

  @Override
  public void onIconDown() {
    if (view != null) {
      isIconDragable = true;
      // While an icon is held, the icon button becomes a delete target.
      view.getIconsSelectButton().setImageResource(R.drawable.ic_camera_delete);
    }
  }

  @Override
  public void onIconMove(float x, float y) {
    if (view != null) {
      // Enlarges the button and tints it red while the finger is over the delete area, and resets
      // it otherwise.
      if (isInDeleteRange(x, y)) {
        view.getIconsSelectButton().setScaleX(1.2f);
        view.getIconsSelectButton().setScaleY(1.2f);
        view.getIconsSelectButton().setColorFilter(Color.RED);
      } else {
        view.getIconsSelectButton().setScaleX(1f);
        view.getIconsSelectButton().setScaleY(1f);
        view.getIconsSelectButton().setColorFilter(null);
      }
    }
  }

  @Override
  public void onIconUp(DrawableIcon iconToRemove, float x, float y) {
    if (view != null) {
      isIconDragable = false;
      ImageButton iconsSelectButton = view.getIconsSelectButton();
      // Restores the button's normal icon, scale and tint whether or not the icon is deleted.
      iconsSelectButton.setImageResource(R.drawable.ic_camera_icons);
      iconsSelectButton.setScaleX(1f);
      iconsSelectButton.setScaleY(1f);
      iconsSelectButton.setColorFilter(null);
      if (isInDeleteRange(x, y)) {
        // Removing the icon from the shared list also removes it from the renderer.
        model.selectedIcons.remove(iconToRemove);
        FlurryAnalytics.sendEvent("icon_remove", "icon_url", iconToRemove.icon.iconFileUri);
      }
    }
  }

  /**
   * A point counts as in range when x lies right of the button's left window edge and y lies above
   * the bottom of its visible rectangle. For example, with the button at window x 900 and a
   * visible bottom of 150, a drop at (950, 100) deletes and (950, 200) does not.
   */
  public boolean isInDeleteRange(float x, float y) {
    boolean inDeleteRange = false;
    if (view != null) {
      Rect outRect = new Rect();
      int[] location = new int[2];
      view.getIconsSelectButton().getLocationInWindow(location);
      view.getIconsSelectButton().getLocalVisibleRect(outRect);
      if (x > location[0] && y < outRect.bottom) {
        inDeleteRange = true;
      }
    }
    return inDeleteRange;
  }
  //endregion

  //region TEXT

  public void onChangeFont() {
    if (!fonts.isEmpty() && view != null) {
      PostEditText postEditText = view.getPostEditText();
      // show keyboard while there is no text yet, otherwise switch to the next font
      if (!postEditText.isFocused() && postEditText.getText().length() == 0) {
        postEditText.setFocusableInTouchMode(true);
        postEditText.requestFocus();
        InputMethodManager imm =
            (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no text yet, the font button focuses the field and asks for the keyboard instead of
        // switching fonts.
        imm.showSoftInput(postEditText, InputMethodManager.SHOW_IMPLICIT);
      } else {
        // Cycles through the fonts. For example, with three fonts and index 2, (2 + 1) % 3 selects
        // font 0.
        setPostTextFont((model.postTextFontIndex + 1) % fonts.size());
      }
    }
  }

  public void onChangeTextColor() {
    if (!fonts.isEmpty() && view != null) {
      // Wraps around the palette: with 7 colors, index 6 becomes 0.
      model.postTextColorIndex = (model.postTextColorIndex + 1) % textColors.length;
      view.getPostEditText().setTextColor(textColors[model.postTextColorIndex]);
    }
  }

  //region TEXT_TOUCH LISTENER
  @Override
  public boolean onTextDown(float x, float y) {
    // Moves y into the edit text's frame by subtracting its translationY, and counts a hit only if
    // there is text and the result lies within the field's height. For example, with translationY
    // 400 and height 120, y 450 gives 50, a hit, while y 600 gives 200, a miss.
    boolean isTouchOnText = false;
    if (view != null) {
      float translationY = y - view.getPostEditText().getTranslationY();
      if (view.getPostEditText().getText().length() > 0
          && translationY >= 0
          && translationY <= view.getPostEditText().getHeight()) {
        isTouchOnText = true;
      }
    }
    return isTouchOnText;
  }

  @Override
  public void onTextMove(float deltaY) {
    if (view != null) {
      // Turns the drag into a fraction of the surface height, so 96 px on a 1920 px surface moves
      // the text by 0.05. The result is then clamped between the edit text's lower bound and 1.
      model.postTextPosition += (deltaY / view.getPostSurfaceView().getHeight());
      float postTextPositionLowerBound = view.getPostEditText().getLoverBound();
      if (model.postTextPosition < postTextPositionLowerBound) {
        model.postTextPosition = postTextPositionLowerBound;
      } else if (model.postTextPosition > 1f) {
        model.postTextPosition = 1f;
      }
      view.getPostEditText().setPostTextPosition(model.postTextPosition);
    }
  }

  @Override
  public void onTextUp(float x, float y, boolean isTouchOnText) {
    if (view != null) {
      // With the keyboard open, a tap closes it when there is no text or the tap missed the text.
      // A tap on the text is forwarded to the field to place the cursor.
      if (isKeyboardOpened) {
        if (view.getPostEditText().getText().length() == 0
            || (view.getPostEditText().getText().length() != 0 && !isTouchOnText)) {
          hideKeyboard();
        } else {
          sendTouchEvent(x, y);
          isKeyboardOpened = true;
        }
      } else if (view.getPostEditText().getText().length() != 0 && !isTouchOnText) {
        // touch outside of the existing text
      } else {
        // With the keyboard closed, a tap is forwarded if the text is empty or was hit, and the
        // keyboard is then treated as open.
        sendTouchEvent(x, y);
        isKeyboardOpened = true;
      }
    }
  }

  @Override
  public void hideKeyboard() {
    if (view != null) {
      view.hideKeyboard();
      isKeyboardOpened = false;
      // The field is made unfocusable so stray touches do not reopen the keyboard; sendTouchEvent
      // restores touch focus before forwarding a tap.
      view.getPostEditText().setFocusable(false);
    }
  }

  /**
   * Synthesizes a down and an up event at the same point, shifted into the field's vertical frame,
   * so the edit text handles it as a real tap.
   */
  private void sendTouchEvent(float x, float y) {
    if (view != null) {
      view.getPostEditText().setFocusableInTouchMode(true);
      float coordinate = y - view.getPostEditText().getTranslationY();
      MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
          MotionEvent.ACTION_DOWN, x, coordinate, 0);
      view.getPostEditText().dispatchTouchEvent(down);
      MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
          MotionEvent.ACTION_UP, x, coordinate, 0);
      view.getPostEditText().dispatchTouchEvent(up);
    }
  }

  @Override
  public void onTextScale(float scaleFactor, float deltaSpan) {
    if (view != null) {
      // The pinch span change is divided by 1920 and then clamped to 0.05 to 0.3. For example,
      // widening a pinch by 192 px adds 0.1.
      model.postTextSize += (deltaSpan / 1920f);
      if (model.postTextSize < 0.05f) {
        model.postTextSize = 0.05f;
      }
      if (model.postTextSize > 0.3f) {
        model.postTextSize = 0.3f;
      }
      view.getPostEditText().setPostTextSize(model.postTextSize);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // do nothing
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // do nothing
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (view != null) {
      model.postText = s.toString();
      if (TextUtils.isEmpty(model.postText)) {
        // The text color button shows only while there is text.
        view.getTextColorButton().setVisibility(View.GONE);
      } else {
        view.getTextColorButton().setVisibility(View.VISIBLE);
      }
      // The watcher is detached while updateTextSpannable changes the text, so that change does
      // not call afterTextChanged again and loop.
      view.getPostEditText().removeTextChangedListener(this);
      view.getPostEditText().updateTextSpannable(s);
      view.getPostEditText().addTextChangedListener(this);
    }
  }

  //region FILTER TOUCH LISTENER
  @Override
  public void onFilterDown() {
    // Filter swipes are handled entirely by the media renderer.
    postMediaRenderer.onFilterDown();
  }

  @Override
  public void onFilterMove(float deltaX) {
    postMediaRenderer.onFilterMove(deltaX);
  }

  @Override
  public void onFilterUp(float velocityX, int minimumFlingVelocity) {
    // The filter chosen when the swipe or fling ends is stored, so it survives save and restore.
    model.postFilter = postMediaRenderer.onFilterUp(velocityX, minimumFlingVelocity);
  }
}
