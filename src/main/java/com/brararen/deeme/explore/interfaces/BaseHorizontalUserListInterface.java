/*
 * Contract for a horizontal user list: set it up once, then load pages by number.
 */
package com.brararen.deeme.explore.interfaces;

public interface BaseHorizontalUserListInterface {
    void populateList(long page);
    void setUpList();
}
