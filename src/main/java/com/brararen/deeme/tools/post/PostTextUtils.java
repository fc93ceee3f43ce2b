/*
 * Draws a post's text onto a canvas. It lays out a post text view at a fixed 1080 by 1920 size and
 * shifts it down by the post's relative text position. Static helpers build the editor's text
 * spans: a small monospace span from the first newline onward, and a span that scales line height.
 */
package com.brararen.deeme.tools.post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.text.style.LineHeightSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.FrameLayout;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.post.create.views.PostEditText;

public class PostTextUtils {
    private final Font font;
    private final Post post;
    private final Canvas canvas;

    public PostTextUtils(Font font, Post post, Canvas canvas) {
        this.font = font;
        this.post = post;
        this.canvas = canvas;
    }

    public static void setPostTextSpannableWithNewlines(Editable text, CharacterStyle span) {
        int newLinePosition = text.toString().indexOf("\n");
        setPostTextSpannable(text, span, newLinePosition);
    }

    /**
     * A start of -1, which indexOf returns when there is no newline, removes the span. Otherwise
     * the span covers start through the end of the text, so the newline variant styles everything
     * from the first newline on.
     */
    public static void setPostTextSpannable(Editable text, CharacterStyle span, int start) {
        if(start == -1) {
            text.removeSpan(span);
        } else {
            text.setSpan(span, start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static TextAppearanceSpan getSmallTextSpan(int smallTextSize) {
        return new TextAppearanceSpan("monospace", Typeface.NORMAL, smallTextSize, null, null);
    }

    public void draw(Context context) {
        PostEditText postText = (PostEditText) View.inflate(context, R.layout.item_post_text, null);
        postText.setLayoutParams(new FrameLayout.LayoutParams(1080, 1920));
        postText.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);

        postText.setPostText(post.text);
        postText.setPostTextPosition(post.textPosition);
        postText.setPostTextSize(post.fontSize);

        int[] colors = context.getResources().getIntArray(R.array.rainbow);
        // textColor is an index into the rainbow color array resource.
        postText.setTextColor(colors[post.textColor]);

        if (font == null) {
            postText.setTextFont(null);
        } else {
            postText.setTextFont(font.typeface);
        }

        postText.layout(0, 0, 1080, 1920);

        Matrix translate = new Matrix();
        // textPosition is a fraction of the 1920 height. For example, 0.5 moves the text down 960
        // pixels. setMatrix replaces the canvas matrix, and save and restore bring the previous
        // one back.
        translate.postTranslate(0, post.textPosition * 1920);
        canvas.save();
        canvas.setMatrix(translate);
        postText.draw(canvas);
        canvas.restore();
    }

    public static class LineHeight implements LineHeightSpan {
        private final float multiplier;

        public LineHeight(float multiplier) {
            this.multiplier = multiplier;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
            // Adds (multiplier - 1) times the ascent-to-descent height below the line. With a
            // height of 40 and a multiplier of 1.5, descent and bottom each grow by 20.
            int originHeight = fm.descent - fm.ascent;
            int newHeightDiff = Math.round(originHeight * multiplier - originHeight);

            fm.descent += newHeightDiff;
            fm.bottom += newHeightDiff;
        }
    }
}
