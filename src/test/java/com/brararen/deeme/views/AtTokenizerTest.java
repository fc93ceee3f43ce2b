/*
 * Checks AtTokenizer's mention bounds. A token starts just after an '@' that begins a word and
 * ends at the next space or at the text's end.
 */
package com.brararen.deeme.views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AtTokenizerTest {

    private final AtTokenizer tokenizer = new AtTokenizer();

    @Test
    public void aMentionStartsAfterAnAtThatBeginsAWord() {
        assertEquals(4, tokenizer.findTokenStart("hi @jo", 6));
        assertEquals(1, tokenizer.findTokenStart("@jo", 3));
        assertEquals(6, tokenizer.findTokenEnd("hi @jo", 4));
        assertEquals(3, tokenizer.findTokenEnd("@jo there", 1));
    }

    @Test
    public void anAtInsideAWordIsNoMention() {
        // Here the '@' at index 4 follows a letter, so the start stays at the cursor, 9.
        assertEquals(9, tokenizer.findTokenStart("mail@host", 9));
    }
}
