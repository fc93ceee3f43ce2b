/*
 * Fills a CommentBinder.ViewHolder's image, text and date fields from its item view, and clears
 * all three on unbind.
 */
package com.brararen.deeme.binders.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class CommentBinder$ViewHolder$$ViewBinder<T extends CommentBinder.ViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// image_user is looked up as optional, leaving userImage null when the layout lacks it.
		// text and date are required, and the finder fails with a message naming the field if
		// either is missing.
		view = finder.findOptionalView(source, R.id.image_user, null);
		target.userImage = finder.castView(view, R.id.image_user, "field 'userImage'");
		view = finder.findRequiredView(source, R.id.text, "field 'text'");
		target.text = finder.castView(view, R.id.text, "field 'text'");
		view = finder.findRequiredView(source, R.id.date, "field 'date'");
		target.date = finder.castView(view, R.id.date, "field 'date'");
	}
	
	@Override
	public void unbind(T target) {
		target.userImage = null;
		target.text = null;
		target.date = null;
	}
}
