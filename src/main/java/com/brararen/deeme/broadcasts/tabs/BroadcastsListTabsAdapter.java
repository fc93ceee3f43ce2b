/*
 * Pager adapter that builds one BroadcastsListTab for each entry in DATA_SOURCES and gives the tab
 * that entry's name as its data source. It keeps the tabs that currently exist in items, so
 * onResume can be passed on to each of them. Page titles come from string resources for the two
 * known positions.
 */
package com.brararen.deeme.broadcasts.tabs;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.BroadcastsListFragment;

import java.util.ArrayList;
import java.util.List;

public class BroadcastsListTabsAdapter extends PagerAdapter {
    /**
     * The order matters because a page's index is its position in this array, and getPageTitle
     * hard-codes positions 0 and 1 to match it.
     */
    public final static String[] DATA_SOURCES = {"friends", "staff_picks"};
    private BroadcastsListFragment context;
    /**
     * Holds only live pages: instantiateItem appends and destroyItem removes, so the order follows
     * creation, not page position.
     */
    private List<BroadcastsListTab> items = new ArrayList<>(DATA_SOURCES.length);

    public BroadcastsListTabsAdapter(BroadcastsListFragment context) {
        this.context = context;
    }

    public List<BroadcastsListTab> getItems() {
        return items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LayoutInflater inflater = LayoutInflater.from(
                container.getContext());
        final BroadcastsListTab broadcastsListTab =
                BroadcastsListTab.newInstance(inflater, container,
                        DATA_SOURCES[position], context);
        container.addView(broadcastsListTab);
        items.add(broadcastsListTab);
        return broadcastsListTab;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        items.remove(object);
    }

    public void onResume() {
        for(BroadcastsListTab tab : items) {
            tab.onResume();
        }
    }

    @Override
    public int getCount() {
        return DATA_SOURCES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the tab view itself as the page key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final String title;
        switch (position) {
            case 0:
                title = context.getString(R.string.text_friends);
                break;
            case 1:
                title = context.getString(R.string.text_staff_picks);
                break;
            default:
                // Any position past the two known ones falls back to the raw source name.
                title = DATA_SOURCES[position];
                break;
        }

        return title;
    }
}
