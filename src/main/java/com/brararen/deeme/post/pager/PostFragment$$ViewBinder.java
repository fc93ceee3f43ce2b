/*
 * Connects the views of a PostFragment layout to its fields and makes a tap on the image call
 * toggleUI. bind looks up each view by id in source through the Finder, and unbind clears the same
 * seven fields so the fragment keeps no view references.
 */
package com.brararen.deeme.post.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class PostFragment$$ViewBinder<T extends PostFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so every id looked up here must exist in the
    // layout passed as source.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView' and method 'toggleUI'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    // The debouncing listener ignores a repeated click that arrives before the previous one has
    // been handled, so rapid taps toggle the UI once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleUI();
      }
    });
    view = finder.findRequiredView(source, R.id.video_view_holder, "field 'videoViewHolder'");
    target.videoViewHolder = finder.castView(view, R.id.video_view_holder, "field 'videoViewHolder'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    // progressBar and content are declared as plain View, so no cast is needed.
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.video_progress, "field 'videoProgress'");
    target.videoProgress = finder.castView(view, R.id.video_progress, "field 'videoProgress'");
    view = finder.findRequiredView(source, R.id.play_button, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.play_button, "field 'playButton'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.text_seen, "field 'seenText'");
    target.seenText = finder.castView(view, R.id.text_seen, "field 'seenText'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set, but leaves the click listener on the image view.
    target.imageView = null;
    target.videoViewHolder = null;
    target.progressBar = null;
    target.videoProgress = null;
    target.playButton = null;
    target.content = null;
    target.seenText = null;
  }
}
