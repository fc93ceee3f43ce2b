package com.brararen.deeme.views.post;

import android.graphics.Typeface;

/**
 * A view that shows a post's text with its position, size and font.
 */
public interface PostText {

    void setPostText(String text);

    void setPostTextPosition(float position);

    void setPostTextSize(float size);

    void setTextFont(Typeface typeface);
}
