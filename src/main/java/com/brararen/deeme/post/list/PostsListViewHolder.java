/*
 * Holds the views of one post row and the Post shown in it; the constructor binds the annotated
 * fields from the row view, so they are set as soon as the holder exists.
 */
package com.brararen.deeme.post.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Post;

public class PostsListViewHolder extends RecyclerView.ViewHolder {

	@Bind(R.id.image)
	protected ImageView image;
	@Bind(R.id.progress_bar)
	protected View progressBar;

	@Bind(R.id.image_play)
	protected ImageView imagePlay;


	@Bind(R.id.image_unseen)
	protected ImageView unseenImage;
	@Bind(R.id.image_post_status)
	protected View statusImage;
	@Bind(R.id.unsent_progress)
	protected View resendProgress;
	/**
	 * Public and unbound, so it stays null until the code that fills the row assigns it.
	 */
	public Post post;

	public PostsListViewHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}
}
