/*
 * Binds Comment items into RecyclerView rows and holds the comment list for one post. Each row's
 * view type comes from comparing the comment's owner with the current user. bindViewHolder then
 * runs a fixed series of protected steps that subclasses override one by one: status, click,
 * background, author with text, and author click. The author is loaded on demand through
 * UserDataManager, and the post's lastSeen statistics decide whether an own comment shows the seen
 * icon. The add, update and move methods edit the data set and notify the adapter.
 */
package com.brararen.deeme.binders.comments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.LastSeen;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.Statistics;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.UserDataManager;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.Arrays;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;

public class CommentBinder extends AbstractItemBinder<Comment, CommentBinder.ViewHolder> {
	
	/**
	 * Values returned by getItemViewType: 1 when the comment's owner is the current user, 0
	 * otherwise.
	 */
	public static final int VIEW_TYPE_FRIEND_COMMENT = 0;
	public static final int VIEW_TYPE_YOUR_COMMENT = 1;
	/**
	 * Optional listeners; every click handler checks them for null before calling.
	 */
	protected AbstractAdapter.OnItemClickListener<Comment> unsentCommentListener;
	protected AbstractAdapter.OnItemClickListener<Comment> authorListener;
	
	private final UUID userId;
	private final Post post;
	private final UserDataManager userDataManager;
	
	public CommentBinder(DataBindAdapter dataBindAdapter, Post post, UUID userId, UserDataManager userDataManager) {
		super(dataBindAdapter);
		this.post = post;
		this.userId = userId;
		this.userDataManager = userDataManager;
	}
	
	public void setUnsentCommentClickListener(AbstractAdapter.OnItemClickListener<Comment> listener) {
		unsentCommentListener = listener;
	}
	
	public void setAuthorListener(AbstractAdapter.OnItemClickListener<Comment> listener) {
		authorListener = listener;
	}
	
	@Override
	public ViewHolder newViewHolder(ViewGroup parent) {
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_chat, parent, false);
		return new ViewHolder(itemLayoutView);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are the comment ids, the same key addOrUpdate matches entries by.
		return getItem(position).id;
	}
	
	public int getItemViewType(int position) {
		// Calls equals on ownerId, so every listed comment needs a non-null owner id.
		return getItem(position).ownerId.equals(userId) ? VIEW_TYPE_YOUR_COMMENT : VIEW_TYPE_FRIEND_COMMENT;
	}
	
	@Override
	public void bindViewHolder(final ViewHolder viewHolder, int position) {
		// Status, click and background depend only on the comment and are set at once. Picture and
		// text wait for the author, which checkAuthorAndSet may fetch asynchronously.
		super.bindViewHolder(viewHolder, position);
		final Comment comment = getItem(position);
		final int viewType = getItemViewType(position);
		setCommentStatus(viewHolder, comment);
		setCommentClickAction(viewHolder, comment);
		setCommentBackground(viewHolder, viewType);
		//Check if have author
		checkAuthorAndSet(viewHolder, comment, viewType);
		setAuthorClickAction(viewHolder, comment);
	}
	
	protected void setAuthorClickAction(final ViewHolder viewHolder, final Comment comment) {
		viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (authorListener != null) {
					int p = getDataSet().indexOf(comment);
					authorListener.onItemClicked(comment, viewHolder.userImage, p);
				}
			}
		});
	}
	
	protected void setCommentStatus(final ViewHolder holder, final Comment comment) {
		// Three states: unsent shows the retry prompt, status 1 shows the abbreviated age at
		// minute resolution, and any other status shows the sending text. Every branch resets the
		// date drawable because rows are reused and may still carry the seen icon.
		String text = "";
		if (Comment.isCommentNotSent(comment)) {
			text = holder.itemView.getContext().getString(R.string.error_tap_to_retry);
			holder.date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (comment.status == 1) {
			long createdAt = comment.createdAt;
			text = DateUtils.getRelativeTimeSpanString(createdAt,
					System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			//If is broadcast we will not check lastSeen
			if (shouldSetSeen(comment)) {
				holder.date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_seen_16dp, 0);
			} else {
				holder.date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else {
			text = holder.itemView.getContext().getString(R.string.text_sending);
			holder.date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		holder.date.setText(text);
	}
	
	protected void setCommentClickAction(final ViewHolder holder, final Comment comment) {
		// Only unsent comments are tappable, and their listener receives position -1. The else
		// branch clears the listener so a reused row that held an unsent comment stops reacting.
		if (Comment.isCommentNotSent(comment)) {
			holder.itemView.setClickable(true);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (unsentCommentListener != null) {
						unsentCommentListener.onItemClicked(comment, view, -1);
					}
				}
			});
		} else {
			holder.itemView.setClickable(false);
			holder.itemView.setOnClickListener(null);
		}
	}
	
	protected void setCommentBackground(ViewHolder holder, int viewType) {
		if (viewType == VIEW_TYPE_FRIEND_COMMENT) {
			holder.itemView.setBackgroundResource(android.R.color.white);
		} else {
			holder.itemView.setBackgroundResource(android.R.color.black);
		}
	}
	
	protected void checkAuthorAndSet(final ViewHolder holder, final Comment comment, final int viewType) {
		// The synchronous path needs both author and profileImageUri. Otherwise the user is
		// fetched, and onNext stores it on the comment so later binds skip the fetch. The result
		// is applied only if the row still shows this comment. On error the row shows the plain
		// comment text without a picture.
		holder.itemView.setTag(R.id.text, comment);
		if (comment.author != null && comment.author.profileImageUri != null) {
			setAuthorPicture(holder, comment);
			setCommentText(holder, comment, viewType);
		} else {
			userDataManager.getUser(comment.ownerId)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new SimpleSubscriber<User>() {
						@Override
						public void onNext(User user) {
							comment.author = user;
							if (holder.itemView.getTag(R.id.text) != comment) {
								return;
							}
							setAuthorPicture(holder, comment);
							setCommentText(holder, comment, viewType);
						}
						
						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
							if (holder.itemView.getTag(R.id.text) == comment) {
								holder.text.setText(comment.text);
								if (holder.userImage != null) {
									holder.userImage.setImageDrawable(null);
								}
							}
						}
					});
		}
	}
	
	protected boolean shouldSetSeen(Comment comment) {
		// True only for the current user's own comment created at or before the time the post's
		// friend was last seen, read from lastSeen under the friend id as a string. Example:
		// createdAt 1000 with a lastSeen time of 1500 shows the icon; a lastSeen time of 900 does
		// not.
		Statistics statistics = post.statistics;
		return    userId.equals(comment.ownerId) && statistics != null && statistics.lastSeen != null && !statistics.lastSeen.isEmpty()
				  && post.friend != null
				  && statistics.lastSeen.containsKey(post.friend.toString())
				  && comment.createdAt <= statistics.lastSeen.get(post.friend.toString()).getTime();
	}
	
	protected void setAuthorPicture(ViewHolder holder, Comment comment) {
		// Needs comment.author to be set; checkAuthorAndSet calls this only after it is.
		ImageLoader.getInstance().displayImage(comment.author.profileImageUri,
				holder.userImage);
	}
	
	protected void setCommentText(final ViewHolder holder, final Comment comment, int viewType) {
		///Build SPANNABLE COMMENT
		String name = comment.author.getName();
		String textBuilder = "";
		if (viewType == VIEW_TYPE_FRIEND_COMMENT) {
			textBuilder += name + " " + comment.text;
		} else {
			textBuilder = comment.text;
		}
		
		//Complete comment with Name and format
		SpannableString ss = new SpannableString(textBuilder);
		if (viewType == VIEW_TYPE_FRIEND_COMMENT) {
			ss.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
			ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, textBuilder.length(), 0);
		} else {
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, textBuilder.length(), 0);
		}
		holder.text.setText(ss);
	}
	
	public void addOrUpdate(Comment comment) {
		// Matches by id with ==, so a comment already in the list is replaced in place and only
		// its row is refreshed. A new id goes to the front through addItemToFront.
		if (getDataSet() != null) {
			for (int i = 0; i < getDataSet().size(); i++) {
				if (getDataSet().get(i).id == comment.id) {
					getDataSet().set(i, comment);
					notifyBinderItemChanged(i);
					return;
				}
			}
			addItemToFront(comment);
		} else {
			setDataSet(Arrays.asList(comment));
			notifyDataSetChanged();
		}
	}
	
	public void addItemToFront(Comment comment) {
		// With no list yet, the comment becomes the whole list and no insertion is notified.
		if (getDataSet() == null) {
			setDataSet(Arrays.asList(comment));
		} else {
			getDataSet().add(0, comment);
			notifyBinderItemInserted(0);
		}
	}
	
	public void updateLastSeen(LastSeen lastSeen) {
		// Ignored unless the event belongs to this binder's post. The whole list is redrawn
		// because the new date can change the seen icon on any own comment. post.statistics and
		// its lastSeen map must already exist.
		if (post.id.equals(lastSeen.postId)) {
			post.statistics.lastSeen.put(lastSeen.userId.toString(), lastSeen.date);
			notifyDataSetChanged();
		}
	}
	
	public void dataChanged(Comment comment) {
		// Moves the comment to the front. remove uses equals and does nothing when the comment is
		// absent, in which case the comment is simply added.
		getDataSet().remove(comment);
		getDataSet().add(0, comment);
		notifyDataSetChanged();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Bound as optional, so it stays null when the inflated layout has no image_user.
		 */
		@Nullable
		@Bind(R.id.image_user)
		public ImageView userImage;
		@Bind(R.id.text)
		public TextView text;
		@Bind(R.id.date)
		public TextView date;
		
		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			// LinkMovementMethod makes the URL and clickable spans set on the text respond to
			// taps.
			text.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
