/*
 * Records a short video from the camera held by CameraManager into a file supplied by FileUtils.
 * startRecording subscribes for the camera, and when the camera arrives on the main thread it
 * configures and starts a MediaRecorder. stopRecording cancels a pending camera request, stops the
 * recorder and returns the file. isRecording, mediaRecorder and videoFile are shared between these
 * calls, and setFilesDir sets the directory the output file comes from, so it is called before
 * startRecording.
 */
package com.brararen.deeme.tools;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class VideoManager {

    private static final String TAG = "VideoManager";

    private CameraManager cameraManager;

    private boolean isRecording;
    private MediaRecorder mediaRecorder;
    private Subscription cameraSubscription;

    private File videoFile;
    private File filesDir;

    public VideoManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Only the exact type "video/mp4" counts, and null gives false.
     */
    public static boolean isVideo(String contentType) {
        return "video/mp4".equals(contentType);
    }

    public void setFilesDir(File filesDir) {
        this.filesDir = filesDir;
    }

    /**
     * Returns at once, because recording starts only when the camera is delivered. A stopRecording
     * call made before that finds isRecording false and returns null.
     */
    public void startRecording() {
        prepareMediaRecorder();
    }

    /**
     * Returns the file only when recording started and stop succeeded. If stop throws, for example
     * when it is called right after start before any data is written, the recorder is still
     * released and null is returned.
     */
    @Nullable
    public File stopRecording() {
        if (cameraSubscription != null) {
            cameraSubscription.unsubscribe();
            cameraSubscription = null;
        }
        if (isRecording) {
            try {
                // Cleared before stop so that a failed stop does not leave the flag set.
                isRecording = false;
                mediaRecorder.stop();
                releaseMediaRecorder();
                return videoFile;
            } catch (Exception e) {
                releaseMediaRecorder();
            }
        }
        return null;
    }

    private void prepareMediaRecorder() {
        // Step 1: Unlock and set camera to MediaRecorder
        cameraSubscription = cameraManager.getCamera().observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Camera>() {
            @Override
            public void onNext(Camera camera) {
                // A null file skips all setup, so no recording starts.
                videoFile = FileUtils.getRecorderFile(filesDir);
                if (videoFile != null) {
                    cameraManager.setFocusModeContinuousVideo();
                    final CamcorderProfile profile = getVideoProfile();
                    // The camera is unlocked for the recorder here and locked again in
                    // releaseMediaRecorder. MediaRecorder needs its setters in this order: camera,
                    // sources, profile, then output file and limits, then prepare and start.
                    cameraManager.unlock();
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setCamera(camera);
                    // Step 2: Set sources
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                    // Step 3: Set a CamcorderProfile
                    mediaRecorder.setProfile(profile);

                    // Hints 90 degrees for the back camera and 270 for the front, so players show
                    // the recording upright.
                    if (cameraManager.activeCameraId == cameraManager.backCameraId) {
                        mediaRecorder.setOrientationHint(90);
                    } else {
                        mediaRecorder.setOrientationHint(270);
                    }

                    mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                    // Recording ends on its own after 20 seconds or at 10 MB (10,485,760 bytes),
                    // but isRecording stays true until stopRecording.
                    mediaRecorder.setMaxDuration(20000);
                    mediaRecorder.setMaxFileSize(10 * 1024 * 1024);
                    // Step 6: Prepare configured MediaRecorder
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        isRecording = true;
                    } catch (IllegalStateException | IOException e) {
                        // On failure the recorder is released and the camera locked again, and
                        // isRecording stays false.
                        releaseMediaRecorder();
                    }
                }
            }
        });
    }

    /**
     * Acts only when a recorder exists, so the camera is locked once for each recorder.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            cameraManager.lock();
        }
    }

    /**
     * Starts from the active camera's high-quality profile, then sets the frame size to the camera
     * manager's video size, the bitrate to 1.28 Mbit/s and the container to MPEG-4.
     */
    private CamcorderProfile getVideoProfile() {
        CamcorderProfile profile = CamcorderProfile.get(cameraManager.activeCameraId, CamcorderProfile.QUALITY_HIGH);
        Camera.Size size = cameraManager.getVideoSize();
        profile.videoFrameWidth = size.width;
        profile.videoFrameHeight = size.height;
        profile.videoBitRate = 1280000;
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        return profile;
    }
}
