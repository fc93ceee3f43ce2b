/*
 * Overlay that outlines a focus rectangle. setFocusArea draws it in white, and setResult recolours
 * it green for success or red for failure; if no result comes within three seconds, the area is
 * marked failed. After a result has been drawn, onDraw clears the area, so the redraw forced 600
 * ms later removes the outline.
 */
package com.brararen.deeme.post.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CameraFocusIndicator extends View {
    private Paint paint;

    private Rect focusArea;
    private boolean done;

    public CameraFocusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public void setFocusArea( Rect focusArea){
        paint.setColor( Color.WHITE );
        // Guards the timeout: once a result has been given, the delayed failure does nothing.
        done = false;
        this.focusArea = focusArea;
        invalidate();
        postDelayed( new Runnable() {
            @Override
            public void run() {
                if( !done )
                    setResult( false );
            }
        }, 3000 );
    }
    public void setResult(boolean result) {
        done = true;
        if( result )
            paint.setColor(Color.GREEN);
        else
            paint.setColor(Color.RED);
        invalidate();
        postInvalidateDelayed( 600 );
    }
    @Override
    public void onDraw(Canvas canvas) {
        if( focusArea == null )
            return;
        canvas.drawRect( focusArea.left, focusArea.top, focusArea.right, focusArea.bottom, paint);
        if( done )
            focusArea = null;
    }
}
