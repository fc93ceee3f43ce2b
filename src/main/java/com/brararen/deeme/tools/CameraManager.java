package com.brararen.deeme.tools;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The app's one camera, shared through BaseApplication. Opening the camera and starting its
 * preview run on a single camera thread; the other calls act on the open camera and do nothing
 * while none is open. The chosen camera and the flash setting are kept in the preferences.
 */
public class CameraManager {

    private static final float ASPECT_TOLERANCE = 0.05f;

    public boolean flash;

    public int activeCameraId;
    public int frontCameraId = -1;
    public int backCameraId = -1;

    /**
     * Clockwise rotation of the camera image for the current display, also applied to the preview.
     */
    public int activeCameraOrientation;

    /**
     * In the sensor's landscape orientation; null until a preview has started.
     */
    public Camera.Size previewSize;

    private final Context context;
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    private Camera camera;

    /**
     * Zoom as a ratio times 100, the unit of Camera.Parameters.getZoomRatios.
     */
    private float zoomRatio;

    public CameraManager(Context context) {
        this.context = context;

        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId == -1) {
                frontCameraId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId == -1) {
                backCameraId = i;
            }
        }

        activeCameraId = PreferenceUtils.getCameraId(context);
        flash = PreferenceUtils.getCameraFlash(context);
    }

    public boolean isActiveFrontCamera() {
        return activeCameraId == frontCameraId;
    }

    /**
     * Emits the open camera, opening the active one first if needed.
     */
    public Observable<Camera> getCamera() {
        return Observable.create(new Observable.OnSubscribe<Camera>() {
            @Override
            public void call(Subscriber<? super Camera> subscriber) {
                try {
                    subscriber.onNext(openCamera());
                    subscriber.onCompleted();
                } catch (RuntimeException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Releases the active camera and opens the other one, if the device has it. The caller
     * restarts the preview.
     */
    public Observable<Camera> changeCamera() {
        return Observable.create(new Observable.OnSubscribe<Camera>() {
            @Override
            public void call(Subscriber<? super Camera> subscriber) {
                try {
                    synchronized (CameraManager.this) {
                        final int nextCameraId = isActiveFrontCamera() ? backCameraId : frontCameraId;
                        if (nextCameraId != -1) {
                            release();
                            activeCameraId = nextCameraId;
                            PreferenceUtils.setCameraId(context, activeCameraId);
                        }
                    }
                    subscriber.onNext(openCamera());
                    subscriber.onCompleted();
                } catch (RuntimeException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(scheduler);
    }

    /**
     * (Re)starts the preview on the holder with the preview size closest to the display's aspect
     * (display sizes are portrait), the largest picture size of that aspect, continuous focus
     * and the flash setting. Completes once the preview runs and previewSize is set.
     */
    public Observable<Camera> restartPreview(final SurfaceHolder holder, final int displayWidth,
                                             final int displayHeight) {
        return Observable.create(new Observable.OnSubscribe<Camera>() {
            @Override
            public void call(Subscriber<? super Camera> subscriber) {
                try {
                    final Camera camera;
                    synchronized (CameraManager.this) {
                        camera = openCamera();
                        camera.stopPreview();

                        final Camera.Parameters parameters = camera.getParameters();
                        final float aspect = displayWidth > 0 ? (float) displayHeight / displayWidth : 0;
                        final Camera.Size size = getBestSize(parameters.getSupportedPreviewSizes(), aspect);
                        parameters.setPreviewSize(size.width, size.height);
                        final Camera.Size pictureSize = getBestSize(parameters.getSupportedPictureSizes(),
                                (float) size.width / size.height);
                        parameters.setPictureSize(pictureSize.width, pictureSize.height);
                        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        }
                        applyFlash(parameters);
                        camera.setParameters(parameters);
                        previewSize = size;

                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                    }
                    subscriber.onNext(camera);
                    subscriber.onCompleted();
                } catch (IOException | RuntimeException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(scheduler);
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public synchronized void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void takePicture(Camera.PictureCallback pictureCallback) {
        camera.takePicture(null, null, pictureCallback);
    }

    public synchronized void toggleFlash() {
        flash = !flash;
        PreferenceUtils.setCameraFlash(context, flash);
        if (camera != null) {
            final Camera.Parameters parameters = camera.getParameters();
            applyFlash(parameters);
            camera.setParameters(parameters);
        }
    }

    /**
     * Multiplies the zoom by the pinch's incremental scale, within the camera's zoom range.
     */
    public synchronized void zoom(float incrementalScale) {
        if (camera == null) {
            return;
        }
        final Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        final List<Integer> ratios = parameters.getZoomRatios();
        zoomRatio = Math.max(ratios.get(0), Math.min(ratios.get(ratios.size() - 1), zoomRatio * incrementalScale));

        int zoom = 0;
        for (int i = 1; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - zoomRatio) < Math.abs(ratios.get(zoom) - zoomRatio)) {
                zoom = i;
            }
        }
        if (zoom != parameters.getZoom()) {
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    public synchronized void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public void setFocusModeContinuousPicture() {
        setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public void setFocusModeContinuousVideo() {
        setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    /**
     * Focuses (and meters, where supported) on an area given in preview view pixels. Returns false
     * when the camera takes no focus areas or refuses them.
     */
    public synchronized boolean submitFocusArea(Rect area, int previewWidth, int previewHeight,
                                                Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return false;
        }
        final Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() == 0
                || !parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return false;
        }

        final List<Camera.Area> areas = Collections.singletonList(
                new Camera.Area(toCameraArea(area, previewWidth, previewHeight), 1000));
        try {
            camera.cancelAutoFocus();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            parameters.setFocusAreas(areas);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            camera.setParameters(parameters);
            camera.autoFocus(callback);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Hands the camera to a MediaRecorder.
     */
    public synchronized void unlock() {
        camera.unlock();
    }

    public synchronized void lock() {
        camera.lock();
    }

    /**
     * The largest recording size of the preview's aspect that the camera prefers for video. A
     * camera without separate video sizes records at its preview size.
     */
    public synchronized Camera.Size getVideoSize() {
        final Camera.Parameters parameters = camera.getParameters();
        final List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        final Camera.Size preview = parameters.getPreviewSize();
        if (videoSizes == null) {
            return preview;
        }

        final Camera.Size preferred = parameters.getPreferredPreviewSizeForVideo();
        final List<Camera.Size> fitting = new ArrayList<>();
        for (Camera.Size size : videoSizes) {
            if (preferred == null || (size.width <= preferred.width && size.height <= preferred.height)) {
                fitting.add(size);
            }
        }
        return getBestSize(fitting.isEmpty() ? videoSizes : fitting, (float) preview.width / preview.height);
    }

    private synchronized Camera openCamera() {
        if (camera == null) {
            camera = Camera.open(activeCameraId);
            zoomRatio = 100;
            activeCameraOrientation = getCameraOrientation();
            camera.setDisplayOrientation(activeCameraOrientation);
        }
        return camera;
    }

    /**
     * The rotation from the Camera.setDisplayOrientation documentation. The front camera's image
     * is mirrored, so its rotation is counted the other way.
     */
    private int getCameraOrientation() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(activeCameraId, info);

        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            return (info.orientation - degrees + 360) % 360;
        }
    }

    private synchronized void setFocusMode(String focusMode) {
        if (camera != null) {
            final Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(focusMode)) {
                parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
            }
        }
    }

    private void applyFlash(Camera.Parameters parameters) {
        final String flashMode = flash ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        final List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
    }

    /**
     * Maps view pixels to the camera's area space, -1000 to 1000 over the unrotated, unmirrored
     * sensor image.
     */
    private Rect toCameraArea(Rect area, int previewWidth, int previewHeight) {
        final Matrix matrix = new Matrix();
        matrix.setScale(isActiveFrontCamera() ? -1 : 1, 1);
        matrix.postRotate(activeCameraOrientation);
        matrix.postScale(previewWidth / 2000f, previewHeight / 2000f);
        matrix.postTranslate(previewWidth / 2f, previewHeight / 2f);

        final Matrix inverse = new Matrix();
        matrix.invert(inverse);
        final RectF rect = new RectF(area);
        inverse.mapRect(rect);

        return new Rect(clamp(rect.left), clamp(rect.top), clamp(rect.right), clamp(rect.bottom));
    }

    private static int clamp(float value) {
        return Math.round(Math.max(-1000, Math.min(1000, value)));
    }

    /**
     * The size whose width / height is closest to aspect, the largest among equally close ones.
     */
    private static Camera.Size getBestSize(List<Camera.Size> sizes, float aspect) {
        Camera.Size best = null;
        float bestDifference = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            final float difference = Math.abs((float) size.width / size.height - aspect);
            if (best == null || difference < bestDifference - ASPECT_TOLERANCE
                    || (Math.abs(difference - bestDifference) <= ASPECT_TOLERANCE
                    && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDifference = difference;
            }
        }
        return best;
    }
}
