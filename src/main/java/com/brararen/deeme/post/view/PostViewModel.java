/*
 * Turns one Post into the state of views that the caller passes in: each update method reads
 * fields of the post and sets images, drawables, colours or visibility on those views. Images load
 * through the Universal Image Loader singleton, with a progress view shown before a load and
 * hidden once it completes or fails. A video is prepared from a cached file, or downloaded to the
 * cache first. Listeners on the VideoView and the play button, plus a polling thread, keep the
 * play button, spinner and playback bar in step. The only state held is the post and one shared
 * set of image options.
 */
package com.brararen.deeme.post.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brararen.deeme.R;
import com.brararen.deeme.drawables.TextDrawable;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.DownloadManager;
import com.brararen.deeme.tools.FileUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.VideoManager;
import com.brararen.deeme.tools.post.PostSendUtils;
import com.brararen.deeme.views.post.VideoView;

import java.io.File;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;

public class PostViewModel {

    /**
     * Format for the likers badge: the count, a newline, then the word; updateLikes shrinks
     * everything after the count.
     */
    private static final String LIKES_TEXT = "%s\nlikes";

    private final Post post;
    /**
     * Exact scaling with memory and disk caching; used for post media and for the second overlay
     * load in updatePostVideo, while setThumbnail loads with the image loader's default options.
     */
    private final DisplayImageOptions imageDisplayOptions =
            new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

    public PostViewModel(Post post) {
        this.post = post;
    }

    /**
     * Clears the view first so that a reused ImageView does not show an older image while loading;
     * with no thumbnail the spinner is hidden and the view stays empty.
     */
    public void updateThumbnail(final ImageView imageView, final View progressBar) {
        resetImageView(imageView, progressBar);
        if (post.thumb == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            setThumbnail(post.thumb.uri, imageView, progressBar);
        }
    }

    private void setThumbnail(String uri, final ImageView imageView, final View progressBar) {
        // The spinner is hidden on both completion and failure.
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap) {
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
        imageView.setImageBitmap(null);
    }

    /**
     * A missing colour falls back to white; Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse.
     */
    public void updateImageBackgroundColor(View parent) {
        if (post.backgroundColor == null) {
            parent.setBackgroundColor(Color.WHITE);
        } else {
            parent.setBackgroundColor(Color.parseColor(post.backgroundColor));
        }
    }

    public void updateMedia(final ImageView imageView, final View progressBar) {
        // Video media is left to updatePostVideo, and for null or video media the views are not
        // reset.
        if (post.media == null || VideoManager.isVideo((post.media.contentType))) {
            return;
        }

        resetImageView(imageView, progressBar);

        ImageLoader.getInstance().displayImage(post.media.uri, imageView, imageDisplayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void updatePostVideo(final VideoView videoView, final ImageView playButton, final ImageView imageView,
                                final View progressBar, final ProgressBar videoProgress) {
        // Only video media goes on. The media player is initialised before any prepare call, which
        // may come now from a cached file or later after a download.
        if (post.media == null || !VideoManager.isVideo((post.media.contentType))) {
            return;
        }

        videoView.initMediaPlayer();

        Context context = videoView.getContext();
        // The cache file is derived from the media uri, so a video downloaded once is prepared
        // straight from disk on later binds.
        File file = FileUtils.getCachedVideoFile(context, post.media.uri);
        if (file.exists()) {
            videoView.prepare(file.getAbsolutePath());
        } else {
            // The download runs on the download manager's scheduler, and its file is delivered on
            // the main thread before prepare is called.
            FileUtils.downloadVideoToCache(videoView.getContext(), post.media.uri)
                    .subscribeOn(DownloadManager.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<File>() {

                        @Override
                        public void onNext(File file) {
                            videoView.prepare(file.getAbsolutePath());
                        }

                    });
        }

        // The overlay image stands in for the video until it plays; the play button appears once
        // the overlay load ends, whether it succeeded or failed.
        ImageLoader.getInstance().displayImage(post.overlay.uri, imageView, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }

        });

        // Completion, stop and error all return the views to the same resting state: video hidden,
        // play button shown, playback bar hidden.
        videoView.setOnCompleteListener(new VideoView.OnVideoComplete() {

            @Override
            public void onComplete() {
                videoView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                videoProgress.setVisibility(View.GONE);
            }

        });

        // On start the video becomes visible and the loading spinner gives way to the playback
        // bar.
        videoView.setOnStartListener(new VideoView.OnVideoStart() {
            @Override
            public void onStart() {
                videoView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                videoProgress.setVisibility(View.VISIBLE);

                // The duration is read once at start, and every progress value is scaled against
                // it.
                final int duration = videoView.getDuration();
                // Polls the playback position to drive the progress bar (0..1000)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Loops until the position reaches the duration or reads -1, updating
                        // about every 16 ms; a position of 4500 in a duration of 9000 gives 4500 *
                        // 1000 / 9000 = 500, half way. The bar returns to 0 when the loop ends.
                        while(videoView.getCurrentPosition() < duration && videoView.getCurrentPosition() != -1){
                            int percent =  videoView.getCurrentPosition() * 1000 / duration;
                            videoProgress.setProgress(percent);
                            try {
                                Thread.sleep(16);
                            } catch (InterruptedException e) {
                                Log.d("tag", "sleep failure");
                            }
                        }
                        videoProgress.setProgress(0);
                    }
                }).start();

            }
        });

        videoView.setOnStopListener(new VideoView.OnVideoStop() {
            @Override
            public void onStop() {
                videoView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                videoProgress.setVisibility(View.GONE);
            }
        });

        videoView.setOnErrorListener(new VideoView.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                videoView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                videoProgress.setVisibility(View.GONE);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playing takes the pause branch. Any other state starts playback and logs a
                // "video_play" event.
                if (videoView.getState() == VideoView.STATE_PLAYING) {
                    // Pausing leaves the video view's visibility alone, so the paused frame stays
                    // on screen under the play button.
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    videoProgress.setVisibility(View.GONE);
                } else {
                    // The loading spinner shows until the start listener hides it.
                    videoView.start();
                    FlurryAgent.logEvent("video_play");
                    playButton.setVisibility(View.GONE);
                    videoProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });


        ImageLoader.getInstance().displayImage(post.overlay.uri, imageView, imageDisplayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Without statistics the button is left as it is. For the owner, when the account id matches
     * and comments are unseen, the button shows the unseen count in white on an orange circle. In
     * every other case it shows the total count in the accent colour on the normal circle, or the
     * plain comment icon when the total is zero.
     */
    public void updateComments(ImageButton commentsButton) {
        if (post.statistics == null) {
            return;
        }
        Context context = commentsButton.getContext();
        int size = context.getResources().getDimensionPixelSize(R.dimen.text_size_drawable);


        if (commentsButton != null && post.statistics.unseenComments > 0L
                && post.owner.id.equals(PreferenceUtils.getAccountId(context))) {
            String text = Utils.numberToK(post.statistics.unseenComments);
            Drawable drawable = new TextDrawable(text, size, Color.WHITE);
            commentsButton.setImageDrawable(drawable);
            commentsButton.setBackgroundResource(R.drawable.circle_orange);
        } else if (commentsButton != null) {
            String text = Utils.numberToK(post.statistics.totalComments);
            if (post.statistics.totalComments > 0L) {
                Drawable drawable = new TextDrawable(text, size, ContextCompat.getColor(context, R.color.accent));
                commentsButton.setImageDrawable(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_comment);
                commentsButton.setImageDrawable(drawable);
            }
            commentsButton.setBackgroundResource(R.drawable.circle);
        }
    }

    /**
     * Null media leaves the indicator untouched; otherwise it shows only for video content.
     */
    public void updateVideoIndicator(ImageView playView) {
        if (post.media == null) {
            return;
        }
        if (VideoManager.isVideo(post.media.contentType)) {
            playView.setVisibility(View.VISIBLE);
        } else {
            playView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a new VideoView to the container only for video media; otherwise callers get null and
     * must check for it.
     */
    @Nullable
    public VideoView createVideoView(Context context, ViewGroup container) {
        VideoView video = null;
        if (post.media != null && VideoManager.isVideo((post.media.contentType))) {
            video = new VideoView(context);
            container.addView(video);
        }
        return video;
    }

    /**
     * Because && binds tighter than ||, the badge shows when there are unseen comments, or when
     * the user is not the owner and either statistics are missing or lastSeen has no entry for the
     * user's id.
     */
    public void updateUnseenIndicator(ImageView unseenImage, UUID userId) {
        if (post.statistics != null && post.statistics.unseenComments > 0L // user has unseen comments
                || !userId.equals(post.owner.id) && // user is viewer and haven't seen last post
                (post.statistics == null || !post.statistics.lastSeen.containsKey(userId.toString()))) {
            unseenImage.setVisibility(View.VISIBLE);
        } else {
            unseenImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only to the owner, and only when a lastSeen time exists for the friend and the post
     * was not created after it; any missing piece hides it.
     */
    public void updateSeen(TextView seen, UUID userId) {
        if (!userId.equals(post.owner.id) || post.statistics == null || post.statistics.lastSeen == null
                || post.statistics.lastSeen.isEmpty() || post.friend == null
                || !post.statistics.lastSeen.containsKey(post.friend.toString())
                || post.created.after(post.statistics.lastSeen.get(post.friend.toString()))) {
            seen.setVisibility(View.GONE);
        } else {
            seen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An unsent post counts as video when it carries a local video uri.
     */
    public void updateUnsentVideoIndicator(ImageView playView) {
        if (post.videoUri == null) {
            playView.setVisibility(View.GONE);
        } else {
            playView.setVisibility(View.VISIBLE);
        }
    }

    public void updateUnsentThumbnail(final ImageView imageView, final View progressBar) {
        resetImageView(imageView, progressBar);

        if (post.imageUri == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            // An unsent post loads its thumbnail from a uri derived from its local image uri
            // instead of from post.thumb.
            String uri = PostSendUtils.getUnsentThumbUri(post.imageUri.toString());
            setThumbnail(uri, imageView, progressBar);
        }
    }

    /**
     * Status 1 shows the progress view and status 2 shows the status image, with INVISIBLE keeping
     * the other view's layout space. Any other status hides both with GONE, so neither takes
     * space.
     */
    public void updateStatus(View statusImage, View progress) {
        if (post.status == 1) {
            statusImage.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        } else if (post.status == 2) {
            statusImage.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        } else {
            statusImage.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Each button is updated only when it is passed in; a zero or negative like count hides the
     * likers button.
     */
    public void updateLikes(View likeButton, ImageView likersButton) {
        if (likeButton != null) {
            likeButton.setSelected(post.statistics.liked);
        }
        if (likersButton != null) {
            long likes = post.statistics.likes;
            if (likes <= 0L) {
                likersButton.setVisibility(View.GONE);
            } else {
                likersButton.setVisibility(View.VISIBLE);
                Context context = likersButton.getContext();
                int size = context.getResources().getDimensionPixelSize(R.dimen.text_size_drawable);
                String numText = Utils.numberToK(likes);

                String likesText = String.format(LIKES_TEXT, numText);
                SpannableString ss = new SpannableString(likesText);
                // The span starts right after the count, so the newline and the word shrink to
                // 75%: for a count text of 12 the full text is 8 characters long and the span
                // covers characters 2 to 8.
                ss.setSpan(new RelativeSizeSpan(0.75f), numText.length(), likesText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                Drawable drawable = new TextDrawable(ss, size, ContextCompat.getColor(context, R.color.accent));
                likersButton.setImageDrawable(drawable);
            }
        }
    }

}
