/*
 * Copies each view the broadcast layout declares into the matching BroadcastFragment field and
 * hooks three of them to fragment methods; unbind later clears those same fields. ButterKnife
 * calls bind with the root to search, then unbind with the same target.
 */
package com.brararen.deeme.broadcasts.single;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class BroadcastFragment$$ViewBinder<T extends com.brararen.deeme.broadcasts.single.BroadcastFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field and method
    // in that error, so the layout must contain every one of these ids.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.video_view_holder, "field 'videoViewHolder'");
    target.videoViewHolder = finder.castView(view, R.id.video_view_holder, "field 'videoViewHolder'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    // No cast here, because the field is declared as a plain View.
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.video_progress, "field 'videoProgress'");
    target.videoProgress = finder.castView(view, R.id.video_progress, "field 'videoProgress'");
    view = finder.findRequiredView(source, R.id.play_button, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.play_button, "field 'playButton'");
    view = finder.findRequiredView(source, R.id.button_like, "field 'likeButton' and method 'like'");
    target.likeButton = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous one
    // has been dispatched, so a fast double press reaches like only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.like(view);
      }
    });
    view = finder.findRequiredView(source, R.id.button_show_likers, "field 'likersButton' and method 'showLikers'");
    // The cast result goes to the field, but the click listener is set on the uncast view, which
    // is the same object.
    target.likersButton = finder.castView(view, R.id.button_show_likers, "field 'likersButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.showLikers();
      }
    });
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.button_show_comments, "field 'showCommentsButton' and method 'showComments'");
    target.showCommentsButton = finder.castView(view, R.id.button_show_comments, "field 'showCommentsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.showComments();
      }
    });
    view = finder.findRequiredView(source, R.id.comments, "field 'comments'");
    target.comments = view;
    view = finder.findRequiredView(source, R.id.likers, "field 'likers'");
    target.likers = view;
    view = finder.findRequiredView(source, R.id.layout_buttons, "field 'buttons'");
    target.buttons = view;
    view = finder.findRequiredView(source, R.id.image_heart, "field 'heartImage'");
    target.heartImage = finder.castView(view, R.id.image_heart, "field 'heartImage'");
  }

  @Override
  public void unbind(T target) {
    // Clears each of the thirteen fields bind assigned. The click listeners stay attached to the
    // views themselves.
    target.imageView = null;
    target.videoViewHolder = null;
    target.progressBar = null;
    target.videoProgress = null;
    target.playButton = null;
    target.likeButton = null;
    target.likersButton = null;
    target.content = null;
    target.showCommentsButton = null;
    target.comments = null;
    target.likers = null;
    target.buttons = null;
    target.heartImage = null;
  }
}
