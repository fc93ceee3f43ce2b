/*
 * Specializes CommentBinder for broadcast rows: it inflates item_comment, loads the author picture
 * into image_user_start, turns off the per-type background and the seen icon, and rebuilds comment
 * text with web and @alias links. Comments from others are prefixed with the author's name, bold
 * and tappable to open the profile. The base bindViewHolder still sets the order in which these
 * steps run.
 */
package com.brararen.deeme.binders.comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.views.URLSpanNoUnderline;

import java.util.UUID;
import java.util.regex.Pattern;

public class BroadcastCommentBinder extends CommentBinder {
	
	public BroadcastCommentBinder(ItemListBindAdapter adapter, Post post, UUID userId, UserDataManager userDataManager) {
		super(adapter, post, userId, userDataManager);
	}
	
	@Override
	public ViewHolder newViewHolder(ViewGroup parent) {
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_comment, parent, false);
		return new ViewHolder(itemLayoutView);
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	@Override
	protected void setAuthorClickAction(final ViewHolder viewHolder, final Comment comment) {
		final ImageView imageViewStart = (ImageView) viewHolder.itemView.findViewById(R.id.image_user_start);
		imageViewStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (authorListener != null) {
					int p = getDataSet().indexOf(comment);
					authorListener.onItemClicked(comment, imageViewStart, p);
				}
			}
		});
	}
	
	@Override
	protected void setAuthorPicture(ViewHolder holder, final Comment comment) {
		final ImageView imageViewStart = (ImageView) holder.itemView.findViewById(R.id.image_user_start);
		// The placeholder goes in first so a reused row does not show the previous author while
		// the new picture loads.
		imageViewStart.setImageResource(R.drawable.ic_profile_placeholder_list_small);
		//CHANGE LAYOUT GRAVITY
		final LinearLayout layoutText = (LinearLayout) holder.itemView.findViewById(R.id.layout_text);
		layoutText.setGravity(Gravity.START);
		
		ImageLoader.getInstance().displayImage(comment.author.profileImageUri, imageViewStart);
		// A view keeps only one click listener. When the author is already loaded, bindViewHolder
		// calls setAuthorClickAction right after this, and that replaces this profile-opening
		// listener.
		imageViewStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startProfileActivity(imageViewStart.getContext(), comment.author);
			}
		});
	}
	
	@Override
	protected void setCommentBackground(ViewHolder holder, int viewType) {
		// Left empty so broadcast rows keep the layout's background instead of the white or black
		// chosen by view type.
		return;
	}
	
	@Override
	protected void setCommentText(final ViewHolder holder, final Comment comment, int viewType) {
		//Comment should have author at this point
		if (comment.author != null) {
			holder.text.setText(comment.text);
			// set links if any;
			Linkify.addLinks(holder.text, Linkify.WEB_URLS);
			// set links for other users / personals etc --> android.text.util.Linkify doesn't support @ linking
			addUserLinks(holder.text);
			//If is not your comment, complete comment text with the name
			if (viewType == VIEW_TYPE_FRIEND_COMMENT) {
				//Complete comment with Name and format
				String name = comment.author.getName();
				String text = name + " ";
				SpannableString spannableString = new SpannableString(text);
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Context context = holder.itemView.getContext();
						startProfileActivity(context, comment.author);
					}
				}, 0, name.length(), 0);
				// For the name "Ana" the prefix is "Ana ". Click and bold cover indexes 0–3, and
				// black covers 0–4 including the space. The comment text keeps the TextView's
				// default colour.
				spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), 0);
				
				//Have to get comment text with added links
				Spannable currentText = new SpannableString(holder.text.getText());
				
				// concat keeps the spans of both parts, so the web and user links survive, shifted
				// by the length of the prefix.
				CharSequence indexedText = TextUtils.concat(spannableString, currentText);
				holder.text.setText(indexedText);
			}
		}
	}
	
	private void startProfileActivity(Context context, User profile) {
		Intent intent = ActivityLaunchUtils.getProfileActivityIntent(context, profile);
		context.startActivity(intent);
	}
	
	private void addUserLinks(TextView textView) {
		//Using links library to set other links, like:
		//Alias
		Pattern userMatcher = Pattern.compile("\\B@[a-zA-Zà-žÀ-Ž0-9]+([_.\\-]?[a-zA-Zà-žÀ-Ž0-9])*[_.\\-]?");
		String USER_VIEW_URL = "user://";
		Linkify.addLinks(textView, userMatcher, USER_VIEW_URL);
		
		// Rewrites a copy of the text, putting a URLSpanNoUnderline with the same URL over the
		// same range in place of each user span, then sets the copy back.
		Spannable entrySpan = new SpannableString(textView.getText());
		URLSpan[] spans = entrySpan.getSpans(0, entrySpan.length(), URLSpan.class);
		for (URLSpan span : spans) {
			if (span.getURL().startsWith(USER_VIEW_URL)) {
				int start = entrySpan.getSpanStart(span);
				int end = entrySpan.getSpanEnd(span);
				entrySpan.removeSpan(span);
				URLSpan newSpan = new URLSpanNoUnderline(span.getURL());
				entrySpan.setSpan(newSpan, start, end, 0);
			}
		}
		textView.setText(entrySpan);
	}
	
	@Override
	protected boolean shouldSetSeen(Comment comment) {
		return false;
	}
}
