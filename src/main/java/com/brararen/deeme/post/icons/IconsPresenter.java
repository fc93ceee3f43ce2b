/*
 * Declares IconsPresenter, a class with no members.
 */
package com.brararen.deeme.post.icons;

public class IconsPresenter {
}
