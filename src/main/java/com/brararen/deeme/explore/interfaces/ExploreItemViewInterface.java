/*
 * Hooks an explore section uses to show its button and header, and to reload.
 */
package com.brararen.deeme.explore.interfaces;

public interface ExploreItemViewInterface {
    void initButton();
    void initHeader();
    void refreshData();
}
