/*
 * Fragment contract for hiding, showing, or toggling UI; list taps call hideUI.
 */
package com.brararen.deeme.comments;

public interface HideableUIFragment {
    void toggleUI();

    void showUI();

    void hideUI();
}
