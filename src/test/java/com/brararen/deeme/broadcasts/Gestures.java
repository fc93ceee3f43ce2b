package com.brararen.deeme.broadcasts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararen.deeme.R;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Touches as a finger does on the broadcast screens, whose cells and images read taps and double
 * taps through gesture detectors, and the texts the broadcast grid shows.
 */
final class Gestures {

    private Gestures() {
    }

    static void tap(View view) {
        touch(view, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    static void doubleTap(View view) {
        touch(view, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /**
     * Pulls down from the top of a pull-to-refresh layout.
     */
    static void pull(View view) {
        touch(view, 120, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    /**
     * Sends the actions 60 ms apart, each move the given distance further down, then lets the
     * timers and animations that follow run out.
     */
    private static void touch(View view, int step, int... actions) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 4f;
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == MotionEvent.ACTION_MOVE) {
                y += step;
            }
            MotionEvent event = MotionEvent.obtain(start, start + 60 * i, actions[i], x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle(view);
    }

    /**
     * Lets the screen's timers run out, and draws its frames as the display does, which moves
     * scrolls and view animations on.
     */
    static void settle(View view) {
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The broadcast cell of the given owner that the grid shows.
     */
    static View cell(ViewGroup list, String owner) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text_broadcast_owner);
            if (text != null && text.getText().toString().equals(owner)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no broadcast of " + owner);
    }

    /**
     * The owner names on the broadcast cells the grid shows.
     */
    static List<String> owners(ViewGroup list) {
        List<String> owners = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView owner = (TextView) list.getChildAt(i).findViewById(R.id.text_broadcast_owner);
            if (owner != null) {
                owners.add(owner.getText().toString());
            }
        }
        return owners;
    }
}
