/*
 * SurfaceView that shows the camera preview through an injected CameraManager. It sizes itself to
 * the preview's shape and centres itself inside the space first offered to it. When the surface
 * changes, or restartPreview is called, the manager restarts the preview on this holder; on
 * completion, back on the main thread, a layout pass is requested so onMeasure can use the new
 * previewSize. The centring offsets computed in onMeasure are applied in onLayout as translations.
 * setCameraManager must run before the surface appears or the view is measured, since those paths
 * dereference the manager directly.
 */
package com.brararen.deeme.post.camera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brararen.deeme.post.create.utils.Converter;
import com.brararen.deeme.tools.CameraManager;
import com.brararen.deeme.tools.SimpleSubscriber;

import rx.android.schedulers.AndroidSchedulers;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private CameraManager cameraManager;

    /**
     * Captured on the first measure pass only, then reused as the area the preview is fitted into.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Offsets that centre the scaled surface; set in onMeasure and applied in onLayout.
     */
    private int surfacePaddingTop;
    private int surfacePaddingLeft;

    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        holder = getHolder();
        holder.addCallback(this);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void restartPreview() {
        // Uses the view's current size, whereas surfaceChanged passes the stored display size.
        cameraManager.restartPreview(holder, getWidth(), getHeight())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Camera>() {
                    @Override
                    public void onCompleted() {
                        requestLayout();
                    }
                });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface is destroyed.
        cameraManager.release();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The callback's w and h are not used; the preview targets the stored display size.
        cameraManager.restartPreview(holder, displayWidth, displayHeight)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Camera>() {
                    @Override
                    public void onCompleted() {
                        requestLayout();
                    }
                });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayWidth == 0) {
            displayWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            displayHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        if (cameraManager.previewSize == null) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            // preview size is in landscape orientation, so width and height are swapped
            int mediaWidth = cameraManager.previewSize.height;
            int mediaHeight = cameraManager.previewSize.width;

            // One converter, built from both the display and media sizes, scales each media side.
            Converter converter = new Converter(displayWidth, displayHeight, mediaWidth, mediaHeight);
            int newWidth = converter.scaleToDisplay(mediaWidth);
            int newHeight = converter.scaleToDisplay(mediaHeight);

            // Half the leftover space on each axis centres the surface: a 1080 px wide display and
            // a 900 px wide surface give a 90 px left offset.
            surfacePaddingLeft = (displayWidth - newWidth) / 2;
            surfacePaddingTop = (displayHeight - newHeight) / 2;

            setMeasuredDimension(newWidth, newHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Translation moves the drawn surface without changing its layout bounds, so the offset is
        // added on top of where the parent placed it.
        setTranslationX(surfacePaddingLeft);
        setTranslationY(surfacePaddingTop);
    }

}
