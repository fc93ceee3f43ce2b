/*
 * Activity contract for showing and hiding its UI.
 */
package com.brararen.deeme.comments;

public interface HideableUIActivity {
    void showUI();

    void hideUI();
}
