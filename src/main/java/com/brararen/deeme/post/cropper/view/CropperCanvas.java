/*
 * A View that draws a bitmap through a transformation matrix and lets the user pan and pinch-zoom
 * it behind a fixed crop frame. calculateMatrix builds the frame from a Converter that maps a
 * 1080x1920 reference space onto the view. It scales the image to cover the frame and caps zoom at
 * three times that scale. Each move is first applied to a trial matrix, whose inverse maps the
 * frame corners into image pixels, and a step is kept only if the frame stays inside the bitmap.
 * cropFullImage cuts the bitmap region under the frame, and cropVisibleImage snapshots the view's
 * drawing.
 */
package com.brararen.deeme.post.cropper.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.brararen.deeme.post.create.utils.AbstractPostOnTouchListener;
import com.brararen.deeme.post.create.utils.Converter;

public class CropperCanvas extends View {

    private static final String TAG = "CropperCanvas";

    private Bitmap image;

    /**
     * The bitmap size in pixels, used as the limits for frame corners mapped into image space.
     */
    private int drawableWidth;
    private int drawableHeight;

    /**
     * transformation maps image pixels to view coordinates. tempMatrix holds the trial move, and
     * inverse is scratch space for calculateBounds.
     */
    private Matrix transformation;
    private Matrix tempMatrix;
    private Matrix inverse;

    /**
     * The frame corners expressed in image pixels, filled by calculateBounds.
     */
    private float[] imageLeftTop;
    private float[] imageRightBottom;

    /**
     * The frame corners in view coordinates, set in calculateMatrix.
     */
    private float[] displayLeftTop;
    private float[] displayRightBottom;

    private double maxScale;
    private Paint paint;

    /**
     * A scratch buffer for Matrix.getValues, reused so that moves do not allocate.
     */
    float[] values = new float[9];

    /**
     * Only moves change the matrix; the down and up callbacks do nothing here. The scale and focus
     * fields used below come from the base listener.
     */
    private AbstractPostOnTouchListener onTouchListener = new AbstractPostOnTouchListener() {
        @Override
        protected void onDown(MotionEvent event) {

        }

        @Override
        protected void onPointerDown(MotionEvent event) {

        }

        @Override
        protected void onPointerUp(MotionEvent event) {

        }

        @Override
        protected void onUp(MotionEvent event) {

        }

        @Override
        protected void onMove(MotionEvent event) {
            if (image == null)
                return;
            tempMatrix.set(transformation);
            if (event.getPointerCount() > 1) {
                tempMatrix.getValues(values);
                // Only the upper zoom limit is clamped here. For example, with the current x scale
                // at 2.0, maxScale at 3.0 and a requested factor of 2.0, the result 4.0 exceeds
                // the cap, so the factor becomes 1.5.
                if (values[Matrix.MSCALE_X] * scale > maxScale)
                    scale = (float) (maxScale / values[Matrix.MSCALE_X]);
                tempMatrix.postScale(scale, scale, focusX, focusY);
            }
            float dx = focusX - lastFocusX;
            float dy = focusY - lastFocusY;
            tempMatrix.postTranslate(dx, dy);

            // The frame corners are mapped through the inverse of the trial matrix to find which
            // image pixels they would cover.
            calculateBounds(tempMatrix);

            tempMatrix.getValues(values);

            // The zoom is committed only if the trial frame lies fully inside the bitmap;
            // otherwise this event's zoom is dropped while its pan may still apply.
            if (event.getPointerCount() > 1 && isInBounds())
                transformation.postScale(scale, scale, focusX, focusY);
            // Each axis is checked separately against the trial bounds, which include any trial
            // zoom. If the frame's left edge would map to x = -5, dx becomes 0, but dy can still
            // move the image vertically.
            if (imageLeftTop[0] < 0 || imageRightBottom[0] > drawableWidth)
                dx = 0;
            if (imageLeftTop[1] < 0 || imageRightBottom[1] > drawableHeight)
                dy = 0;
            transformation.postTranslate(dx, dy);
            invalidate();
        }

        private boolean isInBounds() {
            return imageLeftTop[0] >= 0 && imageLeftTop[1] >= 0 &&
                    imageRightBottom[0] <= drawableWidth && imageRightBottom[1] <= drawableHeight;
        }
    };

    public CropperCanvas(Context context) {
        super(context);
        init();
    }

    public CropperCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropperCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CropperCanvas(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * This maps view-space frame corners into image pixels. If the matrix cannot be inverted,
     * inverse keeps its previous contents.
     */
    private void calculateBounds(Matrix matrix) {
        matrix.invert(inverse);
        inverse.mapPoints(imageLeftTop, displayLeftTop);
        inverse.mapPoints(imageRightBottom, displayRightBottom);
    }

    /**
     * Every constructor calls this to allocate the matrices and point arrays that touch and draw
     * rely on, and to install the touch listener.
     */
    private void init() {
        transformation = new Matrix();
        tempMatrix = new Matrix();
        inverse = new Matrix();
        paint = new Paint();
        imageLeftTop = new float[2];
        imageRightBottom = new float[2];
        displayLeftTop = new float[2];
        displayRightBottom = new float[2];
        setOnTouchListener(onTouchListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            // The canvas transform is replaced with transformation, so image pixel (x, y), drawn
            // from the origin, lands at transformation applied to (x, y).
            canvas.setMatrix(transformation);
            canvas.drawBitmap(image, 0, 0, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputing on every measure keeps the frame and the initial fit in step with the view
        // size, but it also resets any zoom and pan.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculateMatrix();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        calculateMatrix();
        invalidate();
    }

    private void calculateMatrix() {
        if (image != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            drawableWidth = image.getWidth();
            drawableHeight = image.getHeight();

            // Mapping the reference point (0, 0) gives the frame's top-left inset. The frame is
            // symmetric, so its bottom-right corner is the view size minus that inset.
            Converter converter = new Converter(width, height, 1080, 1920);

            int[] display = converter.mapToDisplay(0, 0);

            displayLeftTop[0] = display[0];
            displayLeftTop[1] = display[1];

            displayRightBottom[0] = width - display[0];
            displayRightBottom[1] = height - display[1];

            // For example, with a view of 1080x1920, an inset of (0, 240) and an image of
            // 2000x1000, xScale = 1080/2000 = 0.54 and yScale = 1440/1000 = 1.44. The larger
            // value, 1.44, covers the frame, so the width overflows, and maxScale becomes 4.32.
            float xScale = (float) (width - (2 * display[0])) / drawableWidth;
            float yScale = (float) (height - (2 * display[1])) / drawableHeight;
            float scale = Math.max(xScale, yScale);
            maxScale = 3 * scale;
            transformation.reset();
            transformation.postScale(scale, scale);
            // Scaling happens before translating, so image pixel (0, 0) lands exactly on the
            // frame's top-left corner.
            transformation.postTranslate(display[0], display[1]);
        }
    }

    public Bitmap cropFullImage() {
        calculateBounds(transformation);
        // Each corner is truncated to an int separately before subtracting, giving the region size
        // in image pixels.
        int width = (int) imageRightBottom[0] - (int) imageLeftTop[0];
        int height = (int) imageRightBottom[1] - (int) imageLeftTop[1];
        // A non-positive size is logged with the full geometry to logcat and Crashlytics. The
        // createBitmap call below still runs, and it throws IllegalArgumentException for such
        // sizes.
        boolean isError = width <= 0 || height <= 0;
        if (isError) {
            String message = new StringBuilder()
                    .append("width or height <= 0:").append("\n")
                    .append("width: ").append(width).append("\n")
                    .append("height: ").append(height).append("\n")
                    .append("image is null: ").append(image == null).append("\n")
                    .append("image left top: ").append(imageLeftTop[0]).append(" ").append(imageLeftTop[1]).append("\n")
                    .append("image right bottom: ").append(imageRightBottom[0]).append(" ").append(imageRightBottom[1]).append("\n")
                    .append("image widthxheight: ").append(drawableWidth).append("x").append(drawableHeight).append("\n")
                    .append("display: ").append(displayLeftTop[0]).append("x").append(displayLeftTop[1]).append(" ").append(displayRightBottom[0]).append("x").append(displayRightBottom[1]).append("\n")
                    .append("display size: ").append(getWidth()).append("x").append(getHeight()).append("\n")
                    .append("transformation: ").append(transformation.toString())
                    .toString();

            Log.e("cropper", message);
            Crashlytics.logException(new RuntimeException(message));
        }

        Bitmap cropped = Bitmap.createBitmap(image, (int) imageLeftTop[0], (int) imageLeftTop[1], (int) imageRightBottom[0] - (int) imageLeftTop[0], (int) imageRightBottom[1] - (int) imageLeftTop[1]);
        // createBitmap can return an immutable bitmap, so an ARGB_8888 mutable copy is made to
        // give callers a mutable result.
        if (!cropped.isMutable())
            cropped = cropped.copy(Bitmap.Config.ARGB_8888, true);

        return cropped;
    }

    public Bitmap cropVisibleImage() {
        // This captures the whole view as drawn, at view size, including the area outside the
        // frame. Copying detaches the result from the drawing cache, which the view reuses.
        buildDrawingCache();
        Bitmap bitmap = getDrawingCache();
        return bitmap.copy(bitmap.getConfig(), false);
    }
}
