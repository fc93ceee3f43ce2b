/*
 * An EditText for the post's text, laid out in a fixed 1080 by 1920 space that a Converter maps to
 * the view's measured size. Text size and vertical position are stored as fractions of 1920
 * through setPostTextSize and setPostTextPosition. Both are converted back to view pixels whenever
 * the measured size changes. setPostText applies a small-text span built from the size 48 in that
 * same space, and the span is rebuilt on resize.
 */
package com.brararen.deeme.post.create.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import com.brararen.deeme.post.create.utils.Converter;
import com.brararen.deeme.tools.post.PostTextUtils;
import com.brararen.deeme.views.post.PostText;

public class PostEditText extends EditText implements PostText {

    private Converter converter;
    private int size;
    private float position;
    private TextAppearanceSpan fontSizeSpan;
    private int lastParentWidth;
    private int lastParentHeight;

    public PostEditText(Context context) {
        super(context);
        init();
    }

    public PostEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PostEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        converter = new Converter(1080, 1920, 1080, 1920);
        fontSizeSpan = PostTextUtils.getSmallTextSpan(converter.scaleToDisplay(48));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // onMeasure runs often, so the work runs only when the size changes. The converter is
        // updated first because the span, the text size and the translation all read it.
        if (lastParentWidth != width || lastParentHeight != height) {
            lastParentWidth = width;
            lastParentHeight = height;
            converter.setDisplaySize(width, height);
            updateSmallTextSize();
            updateTextSize();
            updatePosition();
        }
        // A height spec of 0 is UNSPECIFIED mode, so the height follows the content rather than
        // the parent.
        super.onMeasure(widthMeasureSpec, 0);
    }

    private void updateSmallTextSize() {
        int size = converter.scaleToDisplay(48);
        fontSizeSpan = PostTextUtils.getSmallTextSpan(size);
    }

    private void updateTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, converter.scaleToDisplay(size));
    }

    private void updatePosition() {
        // A position of 0.25 gives 480 in the 1920 space, and only the Y of its display mapping
        // becomes the translation.
        int positionInPx = (int) (1920.0F * position);
        setTranslationY(converter.mapToDisplay(0, positionInPx)[1]);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Releasing Back before the IME handles it makes the field unfocusable, and the event
        // still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            setFocusable(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void setPostText(String text) {
        setText(text);
        updateTextSpannable(getEditableText());
    }

    @Override
    public void setPostTextPosition(float position) {
        this.position = position;
        updatePosition();
    }

    @Override
    public void setPostTextSize(float size) {
        // Stored as an int in the 1920 space: 0.05 becomes 96, and fractions are truncated.
        this.size = (int) (1920.0F * size);
        updateTextSize();
        updatePosition();
    }

    @Override
    public void setTextFont(Typeface typeface) {
        setTypeface(typeface);
        updateTextSize();
    }

    public void updateTextSpannable(Editable editable) {
        PostTextUtils.setPostTextSpannableWithNewlines(editable, fontSizeSpan);
    }

    /**
     * Maps the view height back to the 1920 space as a negative fraction. If the height maps to
     * 384, the result is -0.2, in the same units as setPostTextPosition.
     */
    public float getLoverBound() {
        return -converter.mapToImage(0, getHeight())[1] / 1920.0F;
    }
}
