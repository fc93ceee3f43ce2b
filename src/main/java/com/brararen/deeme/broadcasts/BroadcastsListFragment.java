/*
 * Hosts a ViewPager of broadcast-list tabs and uses the TabLayout owned by the parent
 * MainActivityFragment. It restores the last chosen tab from preferences and saves each new page
 * selection. It registers with MainActivity so that tapping the main tab scrolls every list tab to
 * the top, and it keeps a paused flag that BroadcastsListComponent reads before opening a post.
 * The parent fragment must be a MainActivityFragment and the activity a MainActivity, because both
 * are cast directly.
 */
package com.brararen.deeme.broadcasts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.broadcasts.tabs.BroadcastsListTab;
import com.brararen.deeme.broadcasts.tabs.BroadcastsListTabsAdapter;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.tools.PreferenceUtils;

public class BroadcastsListFragment extends BaseFragment implements MainActivity.OnTabClickedListener {
  /**
   * Filled in by the generated ButterKnife binder and set to null on unbind.
   */
  @Bind(R.id.layout_tabs_pager) protected ViewPager tabsPager;
  private TabLayout broadcastsListTabs;
  private BroadcastsListTabsAdapter tabsAdapter;
  private boolean isPaused;

  public static Fragment getInstance() {
    return new BroadcastsListFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_broadcast_list, container, false);
  }

  @Override
  public void onViewCreated(View parent, Bundle savedInstanceState) {
    super.onViewCreated(parent, savedInstanceState);

    MainActivityFragment mainActivityFragment = (MainActivityFragment) getParentFragment();
    broadcastsListTabs = mainActivityFragment.getBroadcastsListTabs();
    MainActivity activity = (MainActivity) getActivity();
    activity.setTabListener(this);
    tabsAdapter = new BroadcastsListTabsAdapter(this);
    tabsPager.setAdapter(tabsAdapter);
    // The tabs exist only after setupWithViewPager, so the saved tab can be selected only after
    // this call.
    broadcastsListTabs.setupWithViewPager(tabsPager);
    selectBroadcastsType(broadcastsListTabs);

    // Added after the saved tab is restored, so only later page changes are written back to
    // preferences.
    tabsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        onBroadcastsTypeSelected(position);
      }
    });
  }

  /**
   * Scrolls every list tab, including tabs that are not visible.
   */
  @Override
  public void onTabClicked() {
    for (BroadcastsListTab listTab : tabsAdapter.getItems()) {
      listTab.scrollToTop();
    }
  }

  /**
   * The flag is cleared after the tabs have been resumed.
   */
  @Override
  public void onResume() {
    super.onResume();
    tabsAdapter.onResume();
    isPaused = false;
  }

  /**
   * getTabAt returns null for an out-of-range index, such as a stored 3 when there are only two
   * tabs. In that case the default tab stays selected.
   */
  private void selectBroadcastsType(TabLayout tabs) {
    int position = PreferenceUtils.getBroadcastsType(getActivity());
    TabLayout.Tab tab = tabs.getTabAt(position);
    if (tab != null) {
      tab.select();
    }
  }

  private void onBroadcastsTypeSelected(int type) {
    PreferenceUtils.setBroadcastsType(getActivity(), type);
  }

  @Override
  public void onPause() {
    super.onPause();
    // While this is true, BroadcastsListComponent ignores taps instead of starting an activity.
    isPaused = true;
  }

  public boolean isPaused() {
    return isPaused;
  }
}
