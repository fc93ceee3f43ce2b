/*
 * Builds the fragment for each home tab position, passing the account id it was given to the
 * profile page. FragmentPagerAdapter calls getItem only for a position that has no fragment yet,
 * so each page is created once and then reused.
 */
package com.brararen.deeme.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brararen.deeme.broadcasts.BroadcastsListFragment;
import com.brararen.deeme.explore.ExploreFragment;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.notifications.fragments.NotificationsFragment;
import com.brararen.deeme.userlists.InboxFragment;
import com.brararen.deeme.users.profile.ProfileFragment;

import java.util.UUID;

/**
 * The five home tabs, in MainActivityFragment's PAGE_ order. Tabs show icons, so pages have no
 * title.
 */
public class MainActivityPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the number of cases in getItem. A larger count would make getItem return null for
     * the extra positions.
     */
    private static final int PAGE_COUNT = 5;
    private final UUID accountId;

    public MainActivityPagerAdapter(FragmentManager fm, UUID accountId) {
        super(fm);
        this.accountId = accountId;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case MainActivityFragment.PAGE_INBOX:
                return new InboxFragment();
            case MainActivityFragment.PAGE_BROADCAST:
                return BroadcastsListFragment.getInstance();
            case MainActivityFragment.PAGE_NOTIFICATIONS:
                return NotificationsFragment.getInstance();
            case MainActivityFragment.PAGE_EXPLORE:
                return ExploreFragment.getInstance();
            case MainActivityFragment.PAGE_PROFILE:
                return ProfileFragment.getInstance(accountId);
            default:
                // Reached only for a position that matches none of the PAGE_ constants.
                return null;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
