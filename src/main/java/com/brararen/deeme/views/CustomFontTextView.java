/*
 * Lets a layout choose a text view's font through a custom attribute. The two inflation
 * constructors read that attribute and apply the typeface from the shared font loader, while the
 * code-only constructor keeps the default font.
 */
package com.brararen.deeme.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.tools.font.FontsLoader;

/**
 * A TextView that shows the font named by its customFont layout attribute, read from
 * assets/fonts/<name>.otf. Without the attribute it keeps the default font.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String font = typedArray.getString(R.styleable.CustomFontTextView_customFont);
        // The font name is copied out before recycling because a recycled TypedArray returns to a
        // shared pool and must not be read again.
        typedArray.recycle();
        if (font != null) {
            setTypeface(FontsLoader.getInstance().getFontFromAssets(context, font));
        }
    }
}
