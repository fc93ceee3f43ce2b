/*
 * Finds the bounds of an @-mention for a MultiAutoCompleteTextView and appends a space after a
 * chosen completion. The start search walks back to an '@', space or newline, and the end search
 * walks forward to the next space.
 */
package com.brararen.deeme.views;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class AtTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        // Stops when the character before i is '@', a space or a newline, or at the start of the
        // text. Example: "hi @bo" with cursor 6 stops at i=4, just after the '@'.
        while (i > 0 && text.charAt(i - 1) != '@' && text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\n'){
            i--;
        }

        // A token starts only right after an '@' that begins a word
        if (i != 0 && text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\n'
                && (i == 1 || text.charAt(i - 2) == ' ' || text.charAt(i - 2) == '\n')) {
            return i;
        }

        // Returning the cursor itself means there is no token, so no completion is offered.
        return cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            // Only a space ends the token here; a newline does not.
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == ' ') {
            return text;
        } else {
            // Copies the original spans onto the new text so that styling survives the added
            // space.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }
}
