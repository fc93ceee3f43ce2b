/*
 * Shows a list of names as one comma-joined string of at most three lines. When the third line is
 * ellipsized, it rewrites the text to the names that fit plus a fourth line saying how many more
 * there are. setNames sets the text and the recalc flag. onLayout checks the flag after layout and
 * clears it before rewriting, so the setText that follows does not start the rewrite again.
 */
package com.brararen.deeme.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brararen.deeme.R;

import java.util.List;

public class FontView extends CustomFontTextView {

    private List<String> names;
    private boolean recalc;

    public FontView(Context context) {
        super(context);
    }

    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNames(@NonNull List<String> names) {
        this.names = names;
        if (names.size() == 1) {
            recalc = false;
            setText(names.get(0));
        } else if (names.size() == 0) {
            if (getContext() != null) {
                setText(getContext().getString(R.string.empty_group));
            }
        } else {
            recalc = true;
            setMaxLines(3);
            setText(TextUtils.join(", ", names));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (recalc && names != null) {
            recalc = false;
            Layout layout = getLayout();
            // Line index 2 is the third line; a non-zero ellipsis start there means that line was
            // cut part way.
            if (layout.getLineCount() > 2 && layout.getEllipsisStart(2) != 0) {
                String text = getEllipsizedText(layout);
                int count = getVisibleCount(text, names.size());
                String morePart = getContext().getString(R.string.text_plus_n_more, count);
                text += "\n" + morePart;
                // A fourth line makes room for the "more" line under the three lines of names.
                setMaxLines(4);
                setText(text);
            }
        }
    }

    @NonNull
    private String getEllipsizedText(Layout layout) {
        int ellipsizedLength = getEllipsizedLength(layout);
        return trim(getText().subSequence(0, ellipsizedLength).toString());
    }

    /**
     * The third line's start offset plus the ellipsis position within it gives the number of
     * characters shown before the ellipsis.
     */
    private int getEllipsizedLength(Layout layout) {
        int lineStart = layout.getLineStart(2);
        int ellipsisStart = layout.getEllipsisStart(2);
        return lineStart + ellipsisStart;
    }

    /**
     * Counts the shown names as the commas plus one. Example: "Ann, Bob, Cy" has 2 commas, so 3
     * names are shown; with 5 names the result is 2.
     */
    private int getVisibleCount(String text, int size) {
        String texWithoutComa = text.replace(",", "");
        int comaCount = text.length() - texWithoutComa.length();
        int wordCount = comaCount + 1;
        return size - wordCount;
    }

    /**
     * Cuts back to the last comma so that a partly shown name is dropped. If there is no comma
     * past index 0, the text is returned unchanged. Example: "Ann, Bob, Ca" becomes "Ann, Bob".
     */
    private String trim(String t) {
        int pos = t.length() - 1;
        while (pos >= 0 && t.charAt(pos) != ',') {
            pos--;
        }
        if (pos > 0) {
            String substring = t.substring(0, pos);
            return substring;
        } else return t;
    }
}
