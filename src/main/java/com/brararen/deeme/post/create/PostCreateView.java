/*
 * Lets PostCreatePresenter reach the editing screen's widgets, Context, resources and navigation
 * through getters instead of holding them itself, and lets it close the keyboard.
 */
package com.brararen.deeme.post.create;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

import com.brararen.deeme.post.PostCreateNavigation;
import com.brararen.deeme.post.create.views.GestureHandler;
import com.brararen.deeme.post.create.views.PostEditText;
import com.brararen.deeme.post.create.views.PostTextureView;
import com.brararen.deeme.post.create.views.VideoSurfaceView;

/**
 * The interface for view of {@link PostCreatePresenter}
 */
public interface PostCreateView {

  GestureHandler getGestureHandler();

  PostEditText getPostEditText();

  PostTextureView getPostSurfaceView();

  ImageButton getIconsSelectButton();

  View getIconsLayout();

  void hideKeyboard();

  ImageButton getTextColorButton();

  Context getContext();

  View getContentView();

  Resources getResources();

  PostCreateNavigation getNavigation();

  /**
   * PostCreatePresenter.onPause checks the result for null.
   */
  VideoSurfaceView getVideoSurfaceView();

}
