/*
 * Binds Post items into recycled thumbnail cells and turns touches on each cell into click events
 * on two RxJava subjects. onBindViewHolder runs fixed steps: thumbnail, video badge, owner name,
 * statistics text and icon, heart reset, then gesture wiring. Each step first resets whatever a
 * recycled holder may still show. The holder's post is assigned last, because setThumbnail
 * compares the incoming post with the holder's previous one to decide whether to reload. A double
 * tap also plays a heart animation, and the holder's isAnimating flag keeps those animations from
 * overlapping.
 */
package com.brararen.deeme.broadcasts.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.animation.HeartAnimator;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.Statistics;
import com.brararen.deeme.tools.VideoManager;

import rx.subjects.PublishSubject;

public class BroadcastsListBinder implements ListBinder {

    /**
     * Receives one ItemClick per confirmed single tap; the subject is passed in, and this class
     * only emits to it.
     */
    private final PublishSubject<BroadcastsListView.ItemClick> clickStream;

    /**
     * Receives one ItemClick per double tap, emitted before the heart animation starts.
     */
    private final PublishSubject<BroadcastsListView.ItemClick> doubleClickStream;

    public BroadcastsListBinder(PublishSubject<BroadcastsListView.ItemClick> clickStream,
                                PublishSubject<BroadcastsListView.ItemClick> doubleClickStream) {
        this.clickStream = clickStream;
        this.doubleClickStream = doubleClickStream;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the view itself, while parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_broadcast_thumb, parent, false);

        return new BroadcastsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position, AdapterItem item) {
        // Both casts assume the adapter sends only Post items of this view type here; any other
        // type throws ClassCastException.
        final BroadcastsListViewHolder holder = (BroadcastsListViewHolder) itemHolder;
        final Post post = (Post) item;
        setThumbnail(holder, post);
        setVideoIndicator(holder, post);
        setText(holder, post);
        setStatisticsText(holder, post.statistics);
        setLikesIcon(holder, post.statistics);
        setHeart(holder);
        setItemClickListener(holder, post);
        // Must stay after setThumbnail, which reads the old holder.post to detect whether the cell
        // now shows a different post.
        holder.post = post;

    }

    private void setText(BroadcastsListViewHolder holder, Post item) {
        holder.ownerText.setText(item.owner.getName());
    }

    private void setHeart(BroadcastsListViewHolder holder) {
        if (!holder.isAnimating) {
            holder.heartImage.setVisibility(View.GONE);
        }
    }

    private void setStatisticsText(BroadcastsListViewHolder holder, Statistics statistics) {
        // Likes come first, then comments, joined by " / " only when both are positive: likes 3
        // and comments 5 give "3 / 5", likes 0 and comments 2 give "2", likes 3 and comments 0
        // give "3", and both 0 give an empty label.
        String stats = "";
        if (statistics.likes > 0) {
            stats = stats + statistics.likes;
        }
        if (statistics.likes > 0 && statistics.totalComments > 0) {
            stats = stats + " / " + statistics.totalComments;
        } else if (statistics.likes == 0 && statistics.totalComments > 0) {
            stats = stats + statistics.totalComments;
        }
        holder.statisticsText.setText(stats);
    }

    private void setLikesIcon(BroadcastsListViewHolder holder, Statistics statistics) {

        TextView textView = holder.statisticsText;
        Drawable favoriteBorder = ContextCompat
                .getDrawable(textView.getContext(), R.drawable.ic_favorite_border_white);
        // Clearing first matters because a recycled holder may still carry the icon from its
        // previous post.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // A post the user liked shows the filled heart even with zero likes; otherwise the outline
        // heart appears only when likes > 0, and with no likes no icon is shown.
        if (statistics.liked) {
            favoriteBorder = ContextCompat
                    .getDrawable(textView.getContext(), R.drawable.ic_favorite_white);
            textView.setCompoundDrawablesWithIntrinsicBounds(favoriteBorder, null, null, null);
        } else if (statistics.likes > 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(favoriteBorder, null, null, null);
        }
    }

    private void setThumbnail(BroadcastsListViewHolder holder, Post item) {

        // Rebinding the same post id, for example after a data refresh, keeps the image already
        // loaded and avoids a flicker; only a new or different post resets and reloads.
        if (holder.post == null || !item.id.equals(holder.post.id)) {

            resetImageView(holder.image, holder.progressBar);

            if (item.thumb == null) {
                // With no thumbnail the spinner is hidden, and the cell is left with the
                // placeholder background and no bitmap.
                holder.progressBar.setVisibility(View.GONE);
            } else {

                setThumbnail(
                        item.thumb.uri,
                        holder.image,
                        holder.progressBar
                );
            }
        }
    }

    private void setThumbnail(String uri, ImageView imageView, View progressBar) {

        // Success and failure both hide the spinner, so it never stays visible after the load
        // finishes.
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }
        };

        ImageLoader.getInstance().displayImage(uri, imageView, listener);

    }

    private void resetImageView(ImageView imageView, View progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        // light gray placeholder background
        imageView.setBackgroundColor(0xFFCCCCCC);
        imageView.setImageBitmap(null);
    }

    public void setVideoIndicator(BroadcastsListViewHolder holder, Post item) {
        // With null media the play icon is hidden, whatever visibility the recycled holder last had.
        if (item.media != null) {
            if (VideoManager.isVideo(item.media.contentType)) {
                holder.imagePlay.setVisibility(View.VISIBLE);
            } else {
                holder.imagePlay.setVisibility(View.GONE);
            }
        } else {
            holder.imagePlay.setVisibility(View.GONE);
        }
    }

    private void setItemClickListener(final BroadcastsListViewHolder holder, final Post item) {
        // A new detector is built on every bind so its callbacks capture the current item; the
        // holder keeps it so the touch listener always uses the latest one.
        holder.gestureDetector = new GestureDetectorCompat(
                holder.itemView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true from onDown makes the touch listener claim ACTION_DOWN,
                        // so the view keeps receiving the rest of the gesture the detector needs.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return super.onSingleTapUp(e);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // The position is read at tap time, not at bind time, so it reflects any
                        // moves made since binding.
                        clickStream.onNext(new BroadcastsListView.ItemClick(holder, holder.getAdapterPosition(), item));
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        doubleClickStream.onNext(new BroadcastsListView.ItemClick(holder, holder.getAdapterPosition(), item));
                        showHeart(holder, holder.heartImage);
                        return true;
                    }
                }
        );

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent t) {
                return holder.gestureDetector.onTouchEvent(t);
            }
        });
    }

    private void showHeart(final BroadcastsListViewHolder holder, ImageView heartImage) {
        // A second double tap during a running animation still emits a click but does not restart
        // the heart.
        if (!holder.isAnimating) {
            holder.isAnimating = true;
            HeartAnimator.showHeart(heartImage, new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag in the completion callback lets a later setHeart hide the
                    // heart when the holder is rebound.
                    holder.isAnimating = false;
                }
            });
        }
    }
}
