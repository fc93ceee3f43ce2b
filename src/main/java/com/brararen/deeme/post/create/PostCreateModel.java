/*
 * Holds the editable state of a post being composed and copies it into and out of an Android
 * Bundle, so it survives the activity being recreated. That state is the text, its vertical
 * position and size, the font, color and filter indexes, the placed icons, and whether the icon
 * picker is open. saveState and restoreState use the same private keys, so the two must change
 * together. restoreState keeps the constructor defaults when it is given a null Bundle.
 */
package com.brararen.deeme.post.create;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.brararen.deeme.post.create.views.DrawableIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PostCreateModel {

  /**
   * Keys shared by saveState and restoreState. Renaming a key on one side only makes restore read
   * the Bundle's default values (0, false) instead of the saved state.
   */
  private static final String KEY_SELECTED_ICONS = "selected_icons";
  private static final String KEY_POST_TEXT = "post_text";
  private static final String KEY_POST_TEXT_POSITION = "post_text_position";
  private static final String KEY_POST_TEXT_SIZE = "post_text_size";
  private static final String KEY_POST_TEXT_FONT_INDEX = "post_text_font_index";
  private static final String KEY_TEXT_COLOR = "text_color";
  private static final String KEY_POST_FILTER = "filter";
  private static final String KEY_ICON_SELECT_IS_VISIBLE = "icon_select";

  /**
   * A copy-on-write list, because the presenter hands this same instance to the icon renderer. Its
   * iterators do not throw ConcurrentModificationException while icons are added or removed.
   */
  public List<DrawableIcon> selectedIcons;
  // post text information
  public String postText;
  /**
   * Fraction of the surface height. The presenter clamps it between the edit text's lower bound
   * and 1.
   */
  public float postTextPosition;
  /**
   * Fraction-based size that the presenter keeps within 0.05 to 0.3 while pinching.
   */
  public float postTextSize;
  public int postTextFontIndex;

  /**
   * Index into the presenter's text color array, which wraps around when it passes the end.
   */
  public int postTextColorIndex;
  public int postFilter;
  public boolean iconsSelectIsVisible;

  public PostCreateModel() {
    selectedIcons = new CopyOnWriteArrayList<>();
    postText = "";
    postTextPosition = 0.4f;
    postTextSize = 0.05625f;
    postTextFontIndex = 0;
    postTextColorIndex = 0;
    postFilter = 0;
  }

  public void saveState(@NonNull Bundle outState) {
    outState.putString(KEY_POST_TEXT, postText);
    outState.putFloat(KEY_POST_TEXT_POSITION, postTextPosition);
    outState.putFloat(KEY_POST_TEXT_SIZE, postTextSize);
    outState.putInt(KEY_POST_TEXT_FONT_INDEX, postTextFontIndex);
    outState.putInt(KEY_POST_FILTER, postFilter);
    outState.putInt(KEY_TEXT_COLOR, postTextColorIndex);
    // Copied into an ArrayList because putParcelableArrayList takes an ArrayList of Parcelables.
    outState.putParcelableArrayList(KEY_SELECTED_ICONS, new ArrayList<>(selectedIcons));
    outState.putBoolean(KEY_ICON_SELECT_IS_VISIBLE, iconsSelectIsVisible);
  }

  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      postText = savedInstanceState.getString(KEY_POST_TEXT);
      postTextPosition = savedInstanceState.getFloat(KEY_POST_TEXT_POSITION);
      postTextSize = savedInstanceState.getFloat(KEY_POST_TEXT_SIZE);
      postTextFontIndex = savedInstanceState.getInt(KEY_POST_TEXT_FONT_INDEX);
      postFilter = savedInstanceState.getInt(KEY_POST_FILTER);
      postTextColorIndex = savedInstanceState.getInt(KEY_TEXT_COLOR);
      ArrayList<DrawableIcon> icosList = savedInstanceState.getParcelableArrayList(KEY_SELECTED_ICONS);
      // Replaces the list instance rather than refilling it. Anything holding the old list must
      // receive the new one, which the presenter's onResume does through setIcons.
      selectedIcons = new CopyOnWriteArrayList<>(icosList);
      // Falls back to false when the key is absent.
      iconsSelectIsVisible = savedInstanceState.getBoolean(KEY_ICON_SELECT_IS_VISIBLE, false);
    }
  }
}
