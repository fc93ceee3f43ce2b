/*
 * Wraps a MediaPlayer in a texture view and tracks its lifecycle in a state field, so each control
 * call acts only in the states where the player allows it. The surface and the player can appear
 * in either order, and whichever comes second attaches the surface to the player. A start asked
 * for too early is replayed when preparation ends, and stop rewinds to the prepared state instead
 * of ending playback.
 */
package com.brararen.deeme.views.post;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one post's video file on a TextureView through a MediaPlayer. The owner calls
 * initMediaPlayer, then prepare with the file path, and start, pause, stop or release; listeners
 * report start, completion, stop and errors.
 */
public class VideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * getState exposes these values, and in STATE_ERROR or STATE_RELEASED the start, pause and
     * stop methods all do nothing.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_RELEASED = 6;

    private MediaPlayer mediaPlayer;
    /**
     * The surface is kept across surface callbacks so that a player created later can still be
     * attached to it. It is released when the texture is destroyed.
     */
    private Surface surface;
    /**
     * Read by the owner's progress thread through getCurrentPosition.
     */
    private volatile int state = STATE_IDLE;
    /**
     * start was asked before the video was prepared, e.g. while it still downloads.
     */
    private boolean startWhenPrepared;

    private OnVideoComplete onCompleteListener;
    private OnVideoStart onStartListener;
    private OnVideoStop onStopListener;
    private OnErrorListener onErrorListener;

    public VideoView(Context context) {
        super(context);
        // Transparent until the first frame, so the post's overlay image shows through.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        // Resetting to idle lets a view be prepared again after a release or an error.
        state = STATE_IDLE;
    }

    /**
     * Ignored once released: a download can finish after the owner paused.
     */
    public void prepare(String absolutePath) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setDataSource(absolutePath);
        } catch (IOException e) {
            // A failure to set the data source goes through the player's own error path, so the
            // owner gets a single error callback and the state becomes STATE_ERROR.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        state = STATE_PREPARING;
        mediaPlayer.prepareAsync();
    }

    public void start() {
        // MediaPlayer.start is valid in these states, and starting from the completed state plays
        // the video again from the beginning.
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            if (onStartListener != null) {
                onStartListener.onStart();
            }
        } else if (state == STATE_IDLE || state == STATE_PREPARING) {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    /**
     * Rewinds to the start, ready to play again.
     */
    public void stop() {
        // The pending start is cleared first, so stopping during preparation also cancels a start
        // that was asked for earlier.
        startWhenPrepared = false;
        if (state == STATE_PLAYING || state == STATE_PAUSED) {
            mediaPlayer.pause();
            // Pausing and seeking are used instead of MediaPlayer.stop, which would need another
            // prepare before playing again. That is why the state goes back to prepared.
            mediaPlayer.seekTo(0);
            state = STATE_PREPARED;
            if (onStopListener != null) {
                onStopListener.onStop();
            }
        }
    }

    /**
     * Synchronized with getCurrentPosition, so a polling thread never calls into a player while it
     * is being released and nulled.
     */
    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        startWhenPrepared = false;
        state = STATE_RELEASED;
    }

    public int getDuration() {
        // Needs initMediaPlayer and a finished preparation, because after release mediaPlayer is
        // null.
        return mediaPlayer.getDuration();
    }

    /**
     * The playback position in ms, or -1 when not playing, so a polling loop ends on pause, stop,
     * completion or release.
     */
    public synchronized int getCurrentPosition() {
        return state == STATE_PLAYING ? mediaPlayer.getCurrentPosition() : -1;
    }

    public int getState() {
        return state;
    }

    public void setOnCompleteListener(OnVideoComplete listener) {
        onCompleteListener = listener;
    }

    public void setOnStartListener(OnVideoStart listener) {
        onStartListener = listener;
    }

    public void setOnStopListener(OnVideoStop listener) {
        onStopListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = STATE_PREPARED;
        if (startWhenPrepared) {
            // The flag is cleared before calling start, so the pending request is replayed only
            // once.
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = STATE_COMPLETED;
        if (onCompleteListener != null) {
            onCompleteListener.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = STATE_ERROR;
        startWhenPrepared = false;
        if (onErrorListener != null) {
            onErrorListener.onError(what, extra);
        }
        // Returning true tells MediaPlayer that the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released so that it stops drawing into it.
        // Returning true lets the texture view release the SurfaceTexture itself.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public interface OnVideoComplete {
        void onComplete();
    }

    public interface OnVideoStart {
        void onStart();
    }

    public interface OnVideoStop {
        void onStop();
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }
}
