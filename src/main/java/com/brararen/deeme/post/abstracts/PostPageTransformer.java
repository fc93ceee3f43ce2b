/*
 * Leaves pages at or left of the centre untouched, and fades an incoming page from the right while
 * shifting it back by half its width times its offset.
 */
package com.brararen.deeme.post.abstracts;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PostPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        float pageWidth = view.getWidth();

        if (position <= 0) {
            view.setAlpha(1);

            view.setTranslationX(0);
        } else if (position < 1) {
            view.setAlpha(1 - position);

            // Example: a width of 1000 and a position of 0.5 give alpha 0.5 and translationX -250.
            view.setTranslationX(pageWidth / 2 * -position);
        } else if (position >= 1) {
            view.setAlpha(0);
            view.setTranslationX(pageWidth);
        }
    }
}
