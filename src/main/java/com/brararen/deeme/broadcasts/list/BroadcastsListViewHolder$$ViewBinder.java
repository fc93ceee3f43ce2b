/*
 * Looks up each view the holder needs in the inflated layout and assigns it to the matching public
 * field. findRequiredView fails when an id is missing, and castView checks the view type, with the
 * field name used in the error message. unbind sets the same six fields back to null.
 */
package com.brararen.deeme.broadcasts.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class BroadcastsListViewHolder$$ViewBinder<T extends BroadcastsListViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = (ImageView) finder.castView(view, R.id.image, "field 'image'");
        view = (View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        // progressBar is declared as a plain View, so no cast is needed.
        target.progressBar = view;
        view = (View) finder.findRequiredView(source, R.id.image_play, "field 'imagePlay'");
        target.imagePlay = (ImageView) finder.castView(view, R.id.image_play, "field 'imagePlay'");
        view = (View) finder.findRequiredView(source, R.id.text_broadcast_owner, "field 'ownerText'");
        target.ownerText = (TextView) finder.castView(view, R.id.text_broadcast_owner, "field 'ownerText'");
        view = (View) finder.findRequiredView(source, R.id.text_broadcast_statistics, "field 'statisticsText'");
        target.statisticsText = (TextView) finder.castView(view, R.id.text_broadcast_statistics, "field 'statisticsText'");
        view = (View) finder.findRequiredView(source, R.id.image_heart, "field 'heartImage'");
        target.heartImage = (ImageView) finder.castView(view, R.id.image_heart, "field 'heartImage'");
    }

    @Override
    public void unbind(T target) {
        target.image = null;
        target.progressBar = null;
        target.imagePlay = null;
        target.ownerText = null;
        target.statisticsText = null;
        target.heartImage = null;
    }
}
