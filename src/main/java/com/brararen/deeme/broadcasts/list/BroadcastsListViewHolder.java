/*
 * Holds one thumbnail cell's views, bound from their layout ids by ButterKnife in the constructor,
 * along with per-cell state that the binder reads across rebinds. post records what the cell last
 * showed, isAnimating guards the heart animation, and gestureDetector is replaced on each bind.
 */
package com.brararen.deeme.broadcasts.list;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Post;

public class BroadcastsListViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.image)
    public ImageView image;

    @Bind(R.id.progress_bar)
    public View progressBar;

    @Bind(R.id.image_play)
    public ImageView imagePlay;

    @Bind(R.id.text_broadcast_owner)
    public TextView ownerText;

    @Bind(R.id.text_broadcast_statistics)
    public TextView statisticsText;

    @Bind(R.id.image_heart)
    public ImageView heartImage;

    public Post post;
    public boolean isAnimating;

    public GestureDetectorCompat gestureDetector;

    public BroadcastsListViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
