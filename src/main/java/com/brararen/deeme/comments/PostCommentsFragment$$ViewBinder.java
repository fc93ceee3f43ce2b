/*
 * Copies the fragment's views into its annotated fields after the parent binder has bound its own,
 * and clears them again on unbind; findRequiredView fails when a view id is missing from the
 * layout, and castView checks each view's type.
 */
package com.brararen.deeme.comments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class PostCommentsFragment$$ViewBinder<T extends PostCommentsFragment> extends AbstractCommentsFragment$$ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source)
	{
		// The base binder runs first, so the fields of AbstractCommentsFragment are set before
		// these three.
		super.bind(finder, target, source);
		View view;
		view = (View) finder.findRequiredView(source, R.id.new_message_holder, "field 'messageHolder'");
		target.messageHolder = view;
		view = (View) finder.findRequiredView(source, R.id.message_text, "field 'messageText'");
		target.messageText = (EditText) finder.castView(view, R.id.message_text, "field 'messageText'");
		view = (View) finder.findRequiredView(source, R.id.button_show_chat, "field 'showChat'");
		target.showChat = (ImageButton) finder.castView(view, R.id.button_show_chat, "field 'showChat'");
	}

	@Override
	public void unbind(T target)
	{
		super.unbind(target);
		target.messageHolder = null;
		target.messageText = null;
		target.showChat = null;
	}

}
