/*
 * Camera shutter control. A tap asks the listener for a picture. A long press starts recording and
 * sweeps an accent-coloured ring around a white disc with an accent centre over ten seconds. The
 * long press sets isLongPressed, which onTouchEvent watches, so lifting the finger or finishing
 * the ring both go through onLongClickEnd; that path keeps recording going for at least half a
 * second before endLongClick cancels the ring and tells the listener to stop. CircleAngleAnimation
 * feeds the sweep angle back through setAngle and invalidate, and onMeasure sizes the three
 * rectangles that onDraw paints.
 */
package com.brararen.deeme.post.camera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;

import com.brararen.deeme.R;

public class CameraButton extends ImageButton implements View.OnClickListener, View.OnLongClickListener, Animation.AnimationListener {

    /**
     * The sweep starts at twelve o'clock: Canvas angles run clockwise from three o'clock, so -90
     * degrees points straight up.
     */
    private static final float START_ANGLE = -90.f;

    /**
     * Strokes the progress arc; its stroke width is set in onMeasure from the measured width.
     */
    private Paint recordingPaint;
    private Paint whitePaint;
    private Paint orangePaint;
    private RectF recordingRect;
    private RectF whiteRect;
    private RectF orangeRect;

    private CircleAngleAnimation animation;
    private CameraActionListener listener;

    /**
     * Sweep of the arc in degrees, from 0 to 360, written by CircleAngleAnimation and read by
     * onDraw.
     */
    private float angle;
    /**
     * True from onLongClick until endLongClick; it decides whether a finger lift or the ring's end
     * stops recording.
     */
    private boolean isLongPressed;
    /**
     * Wall-clock milliseconds when recording began, used to enforce the minimum recording length.
     */
    private long longClickStartTime;

    public CameraButton(Context context) {
        super(context);
        init();
    }

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CameraButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Registers this button as its own click and long-click handler, so onClick and
        // onLongClick below receive the events; paints and rectangles are made once here and
        // reshaped in onMeasure.
        setOnClickListener(this);
        setOnLongClickListener(this);
        recordingPaint = createPaint();
        whitePaint = createColorPaint(0xFFFFFFFF);
        orangePaint = createColorPaint(getResources().getColor(R.color.accent));
        recordingRect = new RectF();
        whiteRect = new RectF();
        orangeRect = new RectF();
    }

    private Paint createColorPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.accent));
        return paint;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean response;
        // Only a lift that ends a long press is taken here, and returning true without passing it
        // on keeps the base view from treating it as a click; every other event goes to the base
        // handling that detects taps and long presses.
        if (isLongClickEnd(event)) {
            onLongClickEnd();
            response = true;
        } else {
            response = super.onTouchEvent(event);
        }
        return response;
    }

    private boolean isLongClickEnd(@NonNull MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_UP && isLongPressed;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onTakePicture();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Set even with no listener, so the lift is still consumed; in that case no animation
        // starts and nothing is recorded.
        isLongPressed = true;
        if (listener != null) {
            animation = new CircleAngleAnimation(this);
            // 10000 ms caps recording: when the ring completes, onAnimationEnd stops it.
            animation.setDuration(10000);
            animation.setAnimationListener(this);
            startAnimation(animation);
            listener.onStartRecording();
            longClickStartTime = System.currentTimeMillis();
        }
        // Returning true marks the long click as handled, so no tap fires for the same press.
        return true;
    }

    private void onLongClickEnd() {
        final long shortestLongPressTime = 500L;
        long time = System.currentTimeMillis() - longClickStartTime;
        // A recording shorter than 500 ms is stretched: lifting after 200 ms posts endLongClick
        // 300 ms later, so the stop lands at the 500 ms mark.
        if (time < shortestLongPressTime) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    endLongClick();
                }
            }, shortestLongPressTime - time);
        } else {
            endLongClick();
        }
    }

    private void endLongClick() {
        // Cleared before cancel() below, because cancel() fires onAnimationEnd, which only
        // re-enters onLongClickEnd while this flag is set.
        isLongPressed = false;
        if (listener != null) {
            animation.cancel();
            listener.onStopRecording();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The stroke is a tenth of the width: a 200 px button gives a 20 px stroke, and the arc is
        // inset by 10 px so the stroke's outer edge meets the view edge.
        int strokeWidth = getMeasuredWidth() / 10;
        int half = strokeWidth / 2;

        recordingRect.left = half;
        recordingRect.top = half;
        recordingRect.right = getMeasuredWidth() - half;
        recordingRect.bottom = getMeasuredHeight() - half;

        whiteRect.set(0, 0,
                getMeasuredWidth(), getMeasuredHeight());

        // 24 dp is converted to pixels at the screen density; that inset on each side leaves a
        // white band around the accent disc.
        float halfOfCircle = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24,
                getResources().getDisplayMetrics()
        );
        orangeRect.set(halfOfCircle, halfOfCircle,
                getMeasuredWidth() - halfOfCircle, getMeasuredHeight() - halfOfCircle);

        recordingPaint.setStrokeWidth(strokeWidth);
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the white disc first, the accent disc over it, then the progress arc on
        // top; useCenter false draws only the rim, not a pie slice.
        canvas.drawOval(whiteRect, whitePaint);
        canvas.drawOval(orangeRect, orangePaint);
        canvas.drawArc(recordingRect, START_ANGLE, angle, false, recordingPaint);
    }

    public void setCameraActionListener(CameraActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The ring's end stops a press still held; endLongClick's cancel() also ends the ring,
        // and reacting to that would cancel again without end.
        if (isLongPressed) {
            onLongClickEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Static nested class that holds the button explicitly, so it keeps no hidden reference to an
     * outer instance.
     */
    private static class CircleAngleAnimation extends Animation {

        private final CameraButton cameraButton;

        public CircleAngleAnimation(CameraButton circle) {
            this.cameraButton = circle;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Maps animation progress 0..1 to 0..360 degrees; halfway through the ten seconds the
            // angle is 180, half the ring.
            float angle = 360 * interpolatedTime;
            cameraButton.setAngle(angle);
            cameraButton.invalidate();
        }
    }

    /**
     * Host callbacks: onTakePicture on a tap, onStartRecording when a long press begins, and
     * onStopRecording when it ends by lift or by the ten-second limit.
     */
    public interface CameraActionListener {

        void onStartRecording();

        void onStopRecording();

        void onTakePicture();
    }
}
