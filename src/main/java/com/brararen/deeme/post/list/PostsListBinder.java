/*
 * Binds posts to small grid items in a broadcasts list. For each post it loads the thumbnail,
 * shows a play icon for video, shows an unseen marker and resend status, and sends taps into a
 * shared click stream. onBindViewHolder runs these steps and then records the post on the holder.
 * setThumbnail compares against that recorded post, so rebinding a row to the same post keeps its
 * image instead of reloading it. Statuses 1 and 2 mark unsent posts, whose thumbnail and video
 * flag come from local URIs rather than server fields.
 */
package com.brararen.deeme.post.list;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.list.ListBinder;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.VideoManager;
import com.brararen.deeme.tools.post.PostSendUtils;
import com.brararen.deeme.userlists.inbox.UnseenPostsState;

import java.util.UUID;

import rx.subjects.PublishSubject;

public class PostsListBinder implements ListBinder {
  /**
   * Each tap on a row emits an ItemClick here; subscribers on the list view side receive it.
   */
  private final PublishSubject<BroadcastsListView.ItemClick> clickStream;
  private UUID accountId;
  private UnseenPostsState unseenPostsState;

  public PostsListBinder(PublishSubject<BroadcastsListView.ItemClick> clickStream, UUID accountId, UnseenPostsState unseenPostsState) {
    this.clickStream = clickStream;
    this.accountId = accountId;
    this.unseenPostsState = unseenPostsState;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.item_post_small, parent, false);
    return new PostsListViewHolder(itemView);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, AdapterItem item) {
    PostsListViewHolder h = (PostsListViewHolder) holder;
    Post p = (Post) item;

    setThumbnail(h, p);
    setVideoIndicator(h, p);
    setItemClickListener(h, p);
    updateUnseenIndicator(h, p, accountId);
    setStatus(h, p);

    // This must come after setThumbnail, which reads the holder's previous post to decide whether
    // to reload.
    h.post = p;
  }

  private void updateUnseenIndicator(PostsListViewHolder holder, Post item, UUID userId) {
    // The marker shows if either the shared unseen-posts state or the post's own statistics say
    // the post is unseen.
    if (unseenPostsState.isUnseen(item) || isUnseenPost(userId, item)) {
      holder.unseenImage.setVisibility(View.VISIBLE);
    } else {
      holder.unseenImage.setVisibility(View.GONE);
    }
  }

  /**
   * Example: with 3 unseen comments a post is unseen for anyone. With 0 unseen comments, another
   * user's post is unseen unless lastSeen has this user's id string as a key. The user's own post
   * with null statistics counts as seen.
   */
  public boolean isUnseenPost(UUID userId, Post post) {
    return (post.statistics != null && post.statistics.unseenComments > 0) ||
      (!userId.equals(post.owner.id) &&
        (post.statistics == null || !post.statistics.lastSeen.containsKey(userId.toString())));
  }

  private void setThumbnail(PostsListViewHolder holder, Post item) {
    // Runs only when the holder is new or was showing a different post id, so rebinding the same
    // post does not flicker.
    if (holder.post == null || !item.id.equals(holder.post.id)) {
      resetImageView(holder.image, holder.progressBar);

      if (isUnsent(item)) {
        // An unsent post with no local image keeps the grey placeholder, with the spinner hidden.
        if (item.imageUri == null) {
          holder.progressBar.setVisibility(View.GONE);
        } else {
          // The thumbnail URI for an unsent post is derived from its local image URI.
          String uri = PostSendUtils.getUnsentThumbUri(item.imageUri.toString());
          setThumbnail(uri, holder.image, holder.progressBar);
        }
      } else {
        // A sent post without a thumb hides the spinner and returns, leaving the grey placeholder.
        if (item.thumb == null) {
          holder.progressBar.setVisibility(View.GONE);
          return;
        }
        setThumbnail(item.thumb.uri, holder.image, holder.progressBar);
      }
    }
  }

  /**
   * The spinner is hidden whether the load completes or fails.
   */
  private void setThumbnail(String uri, ImageView imageView, final View progressBar) {
    SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
      @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
      }

      @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressBar.setVisibility(View.GONE);
      }
    };

    ImageLoader.getInstance().displayImage(uri, imageView, listener);
  }

  /**
   * Shows the spinner over a light grey, empty image while the new thumbnail loads.
   */
  private void resetImageView(ImageView imageView, View progressBar) {
    progressBar.setVisibility(View.VISIBLE);

    imageView.setBackgroundColor(Color.LTGRAY);
    imageView.setImageBitmap(null);
  }

  private void setVideoIndicator(PostsListViewHolder holder, Post item) {
    // Unsent posts show the play icon exactly when a local video URI is set.
    if (isUnsent(item)) {
      if (item.videoUri == null) {
        holder.imagePlay.setVisibility(View.GONE);
      } else {
        holder.imagePlay.setVisibility(View.VISIBLE);
      }
    } else {
      if (item.media != null) {
        // Sent posts decide from the media content type.
        if (VideoManager.isVideo(item.media.contentType)) {
          holder.imagePlay.setVisibility(View.VISIBLE);
        } else {
          holder.imagePlay.setVisibility(View.GONE);
        }
      }
    }
  }

  // status 1: unsent, resend in progress; status 2: unsent, resend failed
  private void setStatus(PostsListViewHolder holder, Post item) {
    if (item.status == 1) {
      holder.statusImage.setVisibility(View.GONE);
      holder.resendProgress.setVisibility(View.VISIBLE);
    } else if (item.status == 2) {
      holder.statusImage.setVisibility(View.VISIBLE);
      holder.resendProgress.setVisibility(View.GONE);
    } else {
      // Any status other than 1 or 2 shows neither the failure icon nor the resend spinner.
      holder.statusImage.setVisibility(View.GONE);
      holder.resendProgress.setVisibility(View.GONE);
    }
  }

  /**
   * Uses the same two statuses setStatus draws, so the thumbnail and video choices follow the same
   * rule.
   */
  private boolean isUnsent(Post item) {
    return item.status == 1 || item.status == 2;
  }

  private void setItemClickListener(final PostsListViewHolder holder, final Post item) {
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The adapter position is read at tap time, not at bind time, so it reflects any inserts
        // or removals since binding.
        clickStream.onNext(new BroadcastsListView.ItemClick(holder, holder.getAdapterPosition(), item));
      }
    });
  }
}
