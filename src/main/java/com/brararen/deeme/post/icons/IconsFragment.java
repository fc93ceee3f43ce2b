/*
 * Shows one pack of icons as a grid and reports taps to the parent fragment. newInstance puts the
 * icons into the argument bundle. onCreate reads them back and casts the parent fragment to
 * OnIconSelected. onViewCreated builds an IconAdapter over the icons and attaches it with a grid
 * layout and a divider decoration. On a tap, the fragment logs an analytics event carrying the
 * icon's file URI, then passes the adapter's item at that position to the parent.
 */
package com.brararen.deeme.post.icons;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.adapters.decorators.IconDividerItemDecoration;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.post.icons.adapter.IconAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconsFragment extends BaseFragment
  implements AbstractAdapter.OnItemClickListener<Icon> {
  private static final String ARG_ICONS = "icons";

  @Bind(R.id.layout_icons_list) protected RecyclerView iconsList;
  private IconAdapter adapter;
  private List<Icon> icons;
  /**
   * Set in onCreate. A parent that does not implement OnIconSelected fails there with
   * ClassCastException, and a fragment with no parent leaves this null.
   */
  private OnIconSelected parentFragment;

  public IconsFragment() {
  }

  public static IconsFragment newInstance(List<Icon> icons) {
    Bundle args = new Bundle();
    // The raw cast requires the caller's list to be an ArrayList; any other List implementation
    // throws ClassCastException here.
    args.putParcelableArrayList(ARG_ICONS, (ArrayList) icons);

    IconsFragment fragment = new IconsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reading the icons from the arguments rather than keeping them in a field lets them survive
    // the system recreating the fragment.
    icons = getArguments().getParcelableArrayList(ARG_ICONS);
    parentFragment = ((OnIconSelected) getParentFragment());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_icons, container, false);
  }

  @Override public void onViewCreated(View parent, Bundle savedInstanceState) {
    super.onViewCreated(parent, savedInstanceState);
    adapter = new IconAdapter(getBaseApplication().getIconsManager());
    adapter.setItemClickListener(this);
    adapter.setItems(icons);

    // The layout manager and the divider decoration read the same column_count_icons value, so the
    // dividers line up with the grid columns.
    iconsList.setLayoutManager(
      new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.column_count_icons)));
    iconsList.addItemDecoration(new IconDividerItemDecoration(
      getResources().getDrawable(R.drawable.divider_icons),
      getResources().getInteger(R.integer.column_count_icons)));
    iconsList.setAdapter(adapter);
  }

  @Override public void onItemClicked(Icon item, View view, int position) {
    FlurryAnalytics.sendEvent("icon_add",
      "icon_url", item.iconFileUri);
    parentFragment.onItemClicked(adapter.getItem(position));
  }

  /**
   * The fragment that hosts this one must implement this; see the cast in onCreate.
   */
  public interface OnIconSelected {
    void onItemClicked(final Icon icon);
  }
}
