/*
 * Plays a video file on loop inside the view's own surface. Playback needs both a path from
 * setVideo and a live surface, so whichever of setVideo and surfaceCreated comes second starts it,
 * and surfaceDestroyed stops it. Each play first releases any earlier player, so at most one
 * MediaPlayer exists at a time.
 */
package com.brararen.deeme.post.create.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Loops the recorded clip as the background of the post being made. Playback runs while both a
 * video is set and the surface exists.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "VideoSurfaceView";

    private MediaPlayer mediaPlayer;
    private String path;
    /**
     * True only between surfaceCreated and surfaceDestroyed, since the player can only draw to a
     * surface that exists.
     */
    private boolean surfaceReady;

    public VideoSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Before the surface exists this only stores the path, and surfaceCreated starts the video
     * later.
     */
    public void setVideo(String path) {
        this.path = path;
        if (surfaceReady) {
            play();
        }
    }

    /**
     * Releasing frees the player, and nulling the field makes repeated calls do nothing.
     */
    public void stopVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void play() {
        // Drops the player of any earlier path so the new one replaces it.
        stopVideo();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + path, e);
            // Frees the player that could not take the source, so nothing plays.
            stopVideo();
            return;
        }
        mediaPlayer.setDisplay(getHolder());
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // Prepares without blocking the calling thread; playback starts only in onPrepared.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (path != null) {
            play();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before release, so a setVideo call from now on only stores the path.
        surfaceReady = false;
        stopVideo();
    }
}
