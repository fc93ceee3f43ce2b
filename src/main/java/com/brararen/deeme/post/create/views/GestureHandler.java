/*
 * Sends each touch gesture on this view to at most one of three optional listeners: text, icon or
 * filter. On down, the text listener is asked first, then the icon listener, and the first to
 * accept owns the gesture until the finger lifts. If neither accepts, the filter listener only
 * gets onFilterDown. The gesture stays unowned until horizontal travel passes the touch slop, and
 * then it becomes a filter swipe. Move events forward the focus, span, scale and angle values that
 * AbstractPostOnTouchListener tracks to the owner. Up reports the end of the gesture and resets
 * the state for the next one.
 */
package com.brararen.deeme.post.create.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brararen.deeme.post.create.utils.AbstractPostOnTouchListener;

public class GestureHandler extends View {

    private int touchSlop;
    private int minimumFlingVelocity;
    private PostFilterTouchListener postFilterTouchListener;
    private PostIconTouchListener postIconTouchListener;
    private PostTextTouchListener postTextTouchListener;
    /**
     * A single instance is registered on this view in init, so gestureType and hasTextMoved carry
     * over from one event to the next within a gesture.
     */
    private AbstractPostOnTouchListener onTouchListener = new AbstractPostOnTouchListener() {

        public static final int TYPE_NONE = 0;
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_ICON = 2;
        public static final int TYPE_FILTER = 3;
        // Set in onDown or setGestureType and reset to TYPE_NONE in onUp, so it is fixed for the
        // life of a gesture once chosen.
        int gestureType = TYPE_NONE;
        // Set once a text gesture has moved vertically by more than touchSlop from where it
        // started; while it is set, onUp reports no text tap.
        public boolean hasTextMoved;

        @Override
        protected void onDown(MotionEvent event) {
            // The order sets priority: text wins over an icon at the same point. Declining the
            // down leaves gestureType at TYPE_NONE, not TYPE_FILTER.
            if (postTextTouchListener != null && postTextTouchListener.onTextDown(focusX, focusY)) {
                gestureType = TYPE_TEXT;
            } else if (postIconTouchListener != null && postIconTouchListener.onIconDown(focusX, focusY)) {
                gestureType = TYPE_ICON;
            } else if (postFilterTouchListener != null) {
                postFilterTouchListener.onFilterDown();
            }
        }


        @Override
        protected void onMove(MotionEvent event) {
            // Only an unowned gesture can turn into a filter swipe; a gesture owned by text or an
            // icon never switches.
            if (gestureType == TYPE_NONE) setGestureType();

            if (gestureType == TYPE_FILTER && postFilterTouchListener != null) {
                postFilterTouchListener.onFilterMove(focusX - startX);
            }

            if (gestureType == TYPE_TEXT && postTextTouchListener != null) {
                if (Math.abs(startY - focusY) > touchSlop) hasTextMoved = true;

                // Text follows only vertical motion, passed as the change since the last event.
                postTextTouchListener.onTextMove(focusY - lastFocusY);

                // Scaling needs two or more pointers; one finger only moves the text.
                if (event.getPointerCount() > 1)
                    postTextTouchListener.onTextScale(scale, span - lastSpan);
            }

            if (gestureType == TYPE_ICON && postIconTouchListener != null) {
                // The icon gets the absolute focus point for hit and pivot use, plus the step
                // since the last event.
                postIconTouchListener.onIconMove(focusX, focusY, focusX - lastFocusX, focusY - lastFocusY);
                if (event.getPointerCount() > 1) {
                    postIconTouchListener.onIconRotate(deltaAngle, focusX, focusY);
                    postIconTouchListener.onIconScale(scale, focusX, focusY);
                }
            }
        }

        private void setGestureType() {
            // With a slop of 24, moving from startX 100 to 130 switches to a filter swipe (30 >
            // 24), while moving to 120 does not.
            if (Math.abs(startX - focusX) > touchSlop) {
                gestureType = TYPE_FILTER;
                // Resetting startX to the crossing point measures the filter offset from there.
                // The swipe then starts at 0 instead of jumping by the slop distance.
                startX = focusX;
            }
        }

        @Override
        protected void onPointerDown(MotionEvent event) {

        }

        @Override
        protected void onPointerUp(MotionEvent event) {

        }

        @Override
        protected void onUp(MotionEvent event) {
            if (gestureType == TYPE_FILTER && postFilterTouchListener != null) {
                // minimumFlingVelocity is passed along, so the filter listener compares the
                // release velocity against the platform threshold itself.
                postFilterTouchListener.onFilterUp(velocity, minimumFlingVelocity);
                postTextTouchListener.hideKeyboard();
            }

            // A tap is reported both for touched text and for an unowned gesture that never passed
            // the slop. The last argument tells the listener which case it is.
            if ((gestureType == TYPE_TEXT || gestureType == TYPE_NONE) && !hasTextMoved && postTextTouchListener != null) {
                postTextTouchListener.onTextUp(focusX, focusY, gestureType == TYPE_TEXT);
            }

            if (gestureType == TYPE_ICON && postIconTouchListener != null) {
                postIconTouchListener.onIconUp(focusX, focusY);
                postTextTouchListener.hideKeyboard();
            }

            // Both fields are reset on every up, so the next down starts from no owner and no
            // movement.
            gestureType = TYPE_NONE;
            hasTextMoved = false;
        }
    };

    public GestureHandler(Context context) {
        super(context);
        init();
    }

    public GestureHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureHandler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public GestureHandler(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * All four constructors call this. Touch slop and fling velocity are read from
     * ViewConfiguration, which scales them to the screen density.
     */
    private void init() {
        setOnTouchListener(onTouchListener);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setPostFilterTouchListener(PostFilterTouchListener postFilterTouchListener) {
        this.postFilterTouchListener = postFilterTouchListener;
    }

    public void setPostIconTouchListener(PostIconTouchListener postIconTouchListener) {
        this.postIconTouchListener = postIconTouchListener;
    }

    public void setPostTextTouchListener(PostTextTouchListener postTextTouchListener) {
        this.postTextTouchListener = postTextTouchListener;
    }

    public interface PostTextTouchListener {
        boolean onTextDown(float eventX, float eventY);

        void onTextMove(float focusY);

        void onTextScale(float scale, float spanDiff);

        void onTextUp(float eventX, float eventY, boolean hasTextTapped);

        void hideKeyboard();
    }

    public interface PostFilterTouchListener {
        void onFilterDown();

        void onFilterMove(float focusDiffX);

        void onFilterUp(float velocity, int minimumFlingVelocity);
    }

    public interface PostIconTouchListener {

        boolean onIconDown(float focusX, float focusY);

        void onIconMove(float focusX, float focusY, float focusDiffX, float focusDiffY);

        void onIconScale(float scale, float focusX, float focusY);

        void onIconRotate(float deltaAngle, float focusX, float focusY);

        void onIconUp(float focusX, float focusY);
    }


}
