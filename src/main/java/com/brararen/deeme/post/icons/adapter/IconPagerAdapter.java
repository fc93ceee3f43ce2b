/*
 * Pages through icon packs, one IconsFragment per pack, built from that pack's icon list. As a
 * FragmentStatePagerAdapter, it creates fragments on demand and saves the state of off-screen
 * ones.
 */
package com.brararen.deeme.post.icons.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brararen.deeme.models.IconPack;
import com.brararen.deeme.post.icons.IconsFragment;

import java.util.List;

public class IconPagerAdapter extends FragmentStatePagerAdapter {
  private final List<IconPack> iconPack;

  public IconPagerAdapter(FragmentManager fm, List<IconPack> iconPack) {
    super(fm);
    this.iconPack = iconPack;
  }

  @Override public Fragment getItem(int position) {
    return IconsFragment.newInstance(iconPack.get(position).icons);
  }

  @Override public int getCount() {
    return iconPack.size();
  }
}
