/*
 * Hosts the main pages in a ViewPager tied to the activity's TabLayout, keeping page index, tab
 * icon and analytics name in step through shared position constants. On view creation it installs
 * the adapter, runs the page-selected handler for the requested page, and sets the tab icons and
 * badge tabs. It then jumps to the stored page and may show a tutorial dialog. Each page change
 * updates the analytics name, the active page kept in the arguments, the activity title and the
 * visibility of the activity's broadcast list tabs. Each resume restores the title and starts font
 * and icon syncs when they are due.
 */
package com.brararen.deeme.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.adapters.MainActivityPagerAdapter;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.IconPack;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.sync.SyncTimerInterface;
import com.brararen.deeme.tutorial.broadcast.DialogBroadcastPage;
import com.brararen.deeme.views.TabWithBadge;

import java.util.List;

public class MainActivityFragment extends BaseFragment {

    /**
     * Page indices shared by the pager, tabIcons and screenNames; all three must stay in the same
     * order.
     */
    public static final int PAGE_INBOX = 0;
    public static final int PAGE_BROADCAST = 1;
    public static final int PAGE_NOTIFICATIONS = 2;
    public static final int PAGE_EXPLORE = 3;
    public static final int PAGE_PROFILE = 4;

    /**
     * Indexed by page constant, e.g. PAGE_EXPLORE = 3 gives ic_explore.
     */
    private static final int[] tabIcons = {
            R.drawable.ic_inbox,
            R.drawable.ic_broadcast,
            R.drawable.ic_notifications,
            R.drawable.ic_explore,
            R.drawable.ic_profile
    };

    @Bind(R.id.pager)
    protected ViewPager pager;

    /**
     * Indexed by page constant, e.g. PAGE_EXPLORE = 3 gives "Explore".
     */
    public static final String[] screenNames = new String[]{
            "Inbox",
            "Broadcast",
            "Notification",
            "Explore",
            "Profile"};

    private TabWithBadge inboxTab;
    private TabWithBadge notificationsTab;

    public static MainActivityFragment getInstance(int activeFragment) {
        MainActivityFragment frag = new MainActivityFragment();

        Bundle args = new Bundle();
        // The same key is rewritten by onPageSelected, so the arguments bundle always holds the
        // current page and carries it across fragment recreation.
        args.putInt("active_fragment", activeFragment);
        frag.setArguments(args);

        return frag;
    }

    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position must be below screenNames.length, which is five.
                getBaseApplication().getAnalytics().setScreenName(screenNames[position]);
                // Keeps the arguments in step with the visible page, so onResume and recreation
                // return to it.
                getArguments().putInt("active_fragment", position);
                setTitle(position);
                if(position == PAGE_BROADCAST) {
                    getBroadcastsListTabs().setVisibility(View.VISIBLE);
                } else {
                    getBroadcastsListTabs().setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(listener);

        pager.setAdapter(new MainActivityPagerAdapter(getChildFragmentManager(),
                PreferenceUtils.getAccountId(getContext())));
        // A limit of five keeps every page alive: with pages 0 to 4, no page is ever more than
        // four away from the current one.
        pager.setOffscreenPageLimit(5);
        // Called by hand for the page getInstance was given, which the pager doesn't report when it
        // is already current; setActiveFragment then opens it.
        listener.onPageSelected(getArguments().getInt("active_fragment"));

        getBaseApplication().getAnalytics().setScreenName(screenNames[0]);

        // The TabLayout belongs to the activity's layout rather than this fragment's view, so the
        // host must provide R.id.tabs.
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        // This rebuilds the tabs from the adapter, which is why icons and badge tabs are applied
        // after it.
        tabLayout.setupWithViewPager(pager);
        // tabIcons has five entries, so the adapter must report at least five pages or getTabAt
        // returns null.
        for (int i = 0; i < tabIcons.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tabIcons[i]);
        }

        // broadcast tab clicked
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        // The check runs before setCurrentItem, so onTabClicked fires only when the broadcast page
        // was already showing.
        tabStrip.getChildAt(PAGE_BROADCAST).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if the tab is clicked while already selected -> notify the activity
                if(pager.getCurrentItem() == PAGE_BROADCAST) {
                    ((MainActivity)getActivity())
                            .onTabClicked(pager.getCurrentItem());
                }
                // show broadcast page
                pager.setCurrentItem(PAGE_BROADCAST);
            }
        });

        // Both badge tabs replace the plain icons set above for inbox and notifications, so these
        // calls must follow the icon loop.
        setPageInboxTab(tabLayout);
        setPageNotificationsTab(tabLayout);

        // Jumps to the stored page without animation.
        setActiveFragment();

        showTutorial();
    }

    private void showTutorial() {
        // The tutorial is shown while the "broadcast_screen" preference is true, and the same key
        // is passed to the dialog.
        boolean showTutorial = PreferenceUtils.getBoolean(getActivity(),
                "broadcast_screen");
        if(showTutorial) {
            DialogBroadcastPage.getInstance(getActivity(), "broadcast_screen",
                    R.string.tutorial_broadcast_text1).show();
        }
    }

    private void setPageInboxTab(TabLayout tabLayout) {
        inboxTab = (TabWithBadge) View.inflate(getContext(), R.layout.tab_with_badge, null);
        inboxTab.setIcon(R.drawable.ic_inbox);
        inboxTab.addToTabLayout(tabLayout, PAGE_INBOX);
    }

    private void setPageNotificationsTab(TabLayout tabLayout) {
        notificationsTab = (TabWithBadge) View.inflate(getContext(), R.layout.tab_with_badge, null);
        notificationsTab.setIcon(R.drawable.ic_notifications);
        notificationsTab.addToTabLayout(tabLayout, PAGE_NOTIFICATIONS);
    }

    public TabWithBadge getInboxTab() {
        return inboxTab;
    }

    public TabWithBadge getNotificationsTab() {
        return notificationsTab;
    }

    private void setActiveFragment() {
        // The pager's current page is used only as a default when the key is absent.
        int activeFragment = getArguments().getInt("active_fragment", pager.getCurrentItem());
        pager.setCurrentItem(activeFragment, false);
        setTitle(activeFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the page kept in the arguments by onPageSelected, so the title matches the page
        // shown before the pause.
        setTitle(getArguments().getInt("active_fragment", pager.getCurrentItem()));
        updateIconsAndFonts();
    }

    private void updateIconsAndFonts() {
        // Fonts and icons sync independently, each gated by its own timer.
        SyncTimerInterface syncTimer = getBaseApplication().getSyncTimer();
        updateFonts(syncTimer);
        updateIcons(syncTimer);
    }

    private void updateFonts(final SyncTimerInterface syncTimer) {
        if(syncTimer.isFontsSyncRequired()){
            getBaseApplication().getFontsManager()
                    .updateFonts()
                    .subscribe(new SimpleSubscriber<Font>() {
                        @Override
                        public void onCompleted() {
                            // The timer is reset only on completion; on error the sync stays due
                            // and is attempted again on the next resume.
                            syncTimer.resetFontsSyncTimer();
                        }
                    });
        }
    }

    private void updateIcons(final SyncTimerInterface syncTimer) {
        if(syncTimer.isIconsSyncRequired()) {
            getBaseApplication().getIconsManager().downloadIconPacks()
                    .subscribe(new SimpleSubscriber<List<IconPack>>() {
                        @Override
                        public void onCompleted() {
                            // The timer is reset only on completion; on error the sync stays due
                            // and is attempted again on the next resume.
                            syncTimer.resetIconsSyncTimer();
                        }
                    });
        }
    }

    private void setTitle(int position) {
        // PAGE_INBOX has no case, so for page 0 the title and the spinner are left as they were.
        switch (position) {
            case PAGE_BROADCAST:
                hideSpinner();
                getActivity().setTitle(getString(R.string.title_section_broadcast));
                break;
            case PAGE_NOTIFICATIONS:
                hideSpinner();
                getActivity().setTitle(getString(R.string.title_notifications));
                break;
            case PAGE_EXPLORE:
                hideSpinner();
                getActivity().setTitle(getString(R.string.title_explore));
                break;
            case PAGE_PROFILE:
                hideSpinner();
                // Uses the stored username, falling back to the profile title string when none is
                // saved.
                String userName = PreferenceUtils.getString(getActivity(),
                        "username",
                        getString(R.string.title_activity_user_profile));
                getActivity().setTitle(userName);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // From any other page, back first returns to inbox, e.g. Profile then Inbox. Only on inbox
        // does back pop the child back stack.
        if (pager.getCurrentItem() != PAGE_INBOX) {
            pager.setCurrentItem(PAGE_INBOX);
            handled = true;
        } else {
            handled = super.onBackPressed();
        }

        return handled;
    }

    public void showSpinner() {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
        if(actionBar != null) {
            // setDisplayOptions replaces all flags, so showing the custom view also hides the
            // title, and hideSpinner does the reverse.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.layout_spinner);
        }
    }

    public void hideSpinner() {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    @SuppressWarnings("unused")
    public void setTab(int tab) {
        // -1 means keep the current page.
        if(tab != -1) {
            pager.setCurrentItem(tab, false);
        }
    }

    public TabLayout getBroadcastsListTabs() {
        // Casts the host to MainActivity, so this fragment only works when hosted by that
        // activity.
        return ((MainActivity)getActivity()).getBroadcastsListTabs();
    }
}
