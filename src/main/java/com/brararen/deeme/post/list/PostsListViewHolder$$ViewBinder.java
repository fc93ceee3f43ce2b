/*
 * Fills a post row holder's six view fields from the row's root view and clears all six on unbind.
 * The image, play icon and unseen marker are cast to ImageView; the progress bar, status image and
 * resend progress stay plain View, so any view type works for those ids.
 */
package com.brararen.deeme.post.list;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class PostsListViewHolder$$ViewBinder<T extends PostsListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    // No cast here because progressBar is declared as View, so the found view is assigned as it
    // is.
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.image_play, "field 'imagePlay'");
    target.imagePlay = (ImageView) finder.castView(view, R.id.image_play, "field 'imagePlay'");
    view = finder.findRequiredView(source, R.id.image_unseen, "field 'unseenImage'");
    target.unseenImage = (ImageView) finder.castView(view, R.id.image_unseen, "field 'unseenImage'");
    view = finder.findRequiredView(source, R.id.image_post_status, "field 'statusImage'");
    target.statusImage = view;
    // Every id goes through findRequiredView, so a row layout missing any of these six views fails
    // during bind.
    view = finder.findRequiredView(source, R.id.unsent_progress, "field 'resendProgress'");
    target.resendProgress = view;
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.progressBar = null;
    target.imagePlay = null;
    target.unseenImage = null;
    target.statusImage = null;
    target.resendProgress = null;
  }
}
