/*
 * Callbacks of the profile fragment; ProfileView calls updateOptionsMenu after a user loads.
 */
package com.brararen.deeme.users.profile.interfaces;

import com.brararen.deeme.broadcasts.BroadcastsListView;

public interface ProfileFragmentInterface {
    void setTitle(String title);
    void showFullScreen(BroadcastsListView.ItemClick itemClick);
    void updateOptionsMenu();
    void setRefreshing(boolean refreshing);
}
