/*
 * Drives the camera for a CameraView: flash and camera switching, photo capture, video recording,
 * pinch zoom, tap-to-focus and choosing a colour post. Results are written into the post held by
 * the NewPostModel singleton, and then the view's navigation is asked to show post creation.
 * setView attaches the view and clearView detaches it, so callbacks that may arrive while it is
 * detached check for null before using it. The recording state and the pinch flag persist between
 * calls and decide how stop and touch-up events are handled.
 */
package com.brararen.deeme.post.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.crashlytics.android.Crashlytics;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.post.NewPostModel;
import com.brararen.deeme.tools.CameraManager;
import com.brararen.deeme.tools.ImageUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.VideoManager;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Implements logic for CameraView.
 * Clients are not allowed to directly work with camera. All camera related logic must be in presenter.
 */
public class CameraPresenter implements Camera.AutoFocusCallback {

    /**
     * Null between clearView and the next setView.
     */
    private CameraView view;

    private CameraManager cameraManager;
    private VideoManager videoManager;
    private boolean isRecording;
    /**
     * Set when a pinch begins, so the ACTION_UP that ends it is not taken as a focus tap.
     */
    private boolean scaling;

    public CameraPresenter(CameraManager cameraManager) {

        this.cameraManager = cameraManager;
        this.videoManager = new VideoManager(cameraManager);
    }

    public void setView(CameraView view) {
        this.view = view;
        // The video manager is given the view's files directory each time a view attaches.
        videoManager.setFilesDir(view.getContext().getFilesDir());

        // Syncs the toggle with the manager's flash flag, then hides the toggle if the front
        // camera is active.
        view.setFlashChecked(cameraManager.flash);
        updateFlashToggle();
    }

    public void clearView() {
        view = null;
    }

    public void onToggleFlash() {
        cameraManager.toggleFlash();
    }

    public void onChangeCamera() {
        // The switch completes asynchronously: the preview restart and the flash update run on the
        // main thread inside map, and subscribe starts the chain.
        cameraManager.changeCamera()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Camera, Camera>() {
                    @Override
                    public Camera call(Camera camera) {
                        view.getCameraPreview().restartPreview();
                        updateFlashToggle();
                        return camera;
                    }
                })
                .subscribe(new SimpleSubscriber<Camera>());
    }

    private void updateFlashToggle() {
        if (cameraManager.isActiveFrontCamera()) {
            view.setFlashVisibility(false);
        } else {
            view.setFlashVisibility(true);
        }
    }

    public void onTakePicture() {
        try {
            Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The picture can arrive after the view was cleared; in that case the preview
                    // is restarted and the image dropped.
                    if (view == null) {
                        cameraManager.startPreview();
                        return;
                    }
                    cameraManager.stopPreview();
                    Bitmap rawImage = ImageUtils.decodeByteArrayInMutable(data);
                    if (rawImage == null) {
                        // A decoding failure is reported to Crashlytics and the preview resumed,
                        // so another picture can be taken.
                        Crashlytics.logException(new RuntimeException("Can't decode camera picture."));
                        cameraManager.startPreview();
                        return;
                    }
                    Matrix matrix = new Matrix();

                    // Front-camera images are mirrored horizontally first, and postRotate then
                    // turns the mirrored image by the camera's orientation. Example: a 1920x1080
                    // frame with orientation 90 becomes 1080x1920.
                    if (cameraManager.activeCameraId == cameraManager.frontCameraId) {
                        matrix.postScale(-1, 1);
                    }
                    int rotation = cameraManager.activeCameraOrientation;
                    matrix.postRotate(rotation);
                    rawImage = Bitmap.createBitmap(rawImage, 0, 0, rawImage.getWidth(), rawImage.getHeight(), matrix, false);


                    int imageWidth = rawImage.getWidth();
                    int imageHeight = rawImage.getHeight();

                    // The size of the view's root layout is passed as the target display size for
                    // cropping.
                    int displayWidth = view.getView().getWidth();
                    int displayHeight = view.getView().getHeight();

                    Bitmap scaledImage = ImageUtils.cropWithoutPadding(rawImage, imageWidth, imageHeight, displayWidth, displayHeight);

                    // Both the rotated full image and the cropped one are stored, and the post is
                    // then marked as an image post before navigating.
                    NewPostModel.getInstance().setPostImageOriginal(rawImage);
                    NewPostModel.getInstance().setPostImage(scaledImage);

                    Post post = NewPostModel.getInstance().getPost();
                    post.type = PostType.IMAGE;
                    view.getNavigation().onShowPostCreate(true);

                }
            };
            // The try covers only starting the capture; the callback runs later, outside it.
            cameraManager.takePicture(pictureCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStartRecording() {
        if (!isRecording) {
            videoManager.startRecording();
            isRecording = true;
            view.setUIVisibility(false);
        }
    }

    /**
     * Preview and navigation proceed only when a file was produced. A null file shows the
     * controls again.
     */
    public void onStopRecording() {
        if (isRecording) {
            // Cleared before stopping, so a second stop call takes the not-recording branch.
            isRecording = false;

            File videoFile = videoManager.stopRecording();
            if (videoFile != null) {
                cameraManager.stopPreview();

                NewPostModel.getInstance().setPostVideo(videoFile.getAbsolutePath());

                Post post = NewPostModel.getInstance().getPost();
                post.videoUri = Uri.fromFile(videoFile);
                post.type = PostType.VIDEO;
                view.getNavigation().onShowPostCreate(true);
            } else {
                view.setUIVisibility(true);
            }
        } else {
            // A stop without a running recording only restores the controls.
            view.setUIVisibility(true);
        }
    }

    public boolean onScale(ScaleGestureDetector detector) {
        // Example: a pinch whose span grows from 100 to 110 px between events gives a factor of
        // 1.1. Returning true makes the detector measure the next factor from this event.
        cameraManager.zoom(detector.getScaleFactor());
        return true;
    }

    public boolean onScaleBegin() {
        scaling = true;
        return true;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A one-shot focus result arrives here, after which focusing is cancelled and continuous
        // picture focus restored. The view may already be cleared by then.
        cameraManager.cancelAutoFocus();
        cameraManager.setFocusModeContinuousPicture();
        if (view != null) {
            view.setFocusResult(success);
        }
    }

    public boolean onTouch(ScaleGestureDetector scaleGestureDetector, MotionEvent event) {
        // The detector sees every event first, so it can begin a pinch before the tap check runs.
        scaleGestureDetector.onTouchEvent(event);

        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            if (scaling) {
                scaling = false;
            } else {
                if (view != null) {
                    // A half-size of 50 dp is 100 px at density 2, so a touch at (300, 400) gives
                    // Rect(200, 300, 400, 500).
                    float focusSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, view.getResources().getDisplayMetrics());
                    Rect focusArea = new Rect((int) (event.getX() - focusSize), (int) (event.getY() - focusSize),
                            (int) (event.getX() + focusSize), (int) (event.getY() + focusSize));
                    // The preview's size and this presenter as focus callback go with the area,
                    // and the indicator is drawn only if the manager accepted it.
                    final boolean isFocusSet = cameraManager.submitFocusArea(focusArea, view.getCameraPreview().getWidth(), view.getCameraPreview().getHeight(), this);
                    if (isFocusSet) {
                        view.setFocusArea(focusArea);
                    }
                }
            }
        }
        // Always true, so the preview keeps receiving the rest of the gesture.
        return true;
    }

    public void onChooseColor() {
        // A colour post needs no capture: it only sets the type and navigates, and does nothing
        // when no view is attached.
        if (view != null) {
            Post post = NewPostModel.getInstance().getPost();
            post.type = PostType.COLOR;
            view.getNavigation().onShowPostCreate(true);
        }
    }
}
