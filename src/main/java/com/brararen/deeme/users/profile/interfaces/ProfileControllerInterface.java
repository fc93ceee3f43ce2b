/*
 * Actions the profile screen forwards to its controller: taps to share, edit, open friends, view
 * full screen, like, unfollow and handle friend requests, plus user loading, refreshing, lifecycle
 * points and scrolling. ProfileView calls showFullScreen, like and onScrolled from its listeners.
 */
package com.brararen.deeme.users.profile.interfaces;

import android.support.v7.widget.RecyclerView;

import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.models.User;

import java.util.UUID;

public interface ProfileControllerInterface {
    void shareProfile();
    void editProfile();
    void showFullScreen(BroadcastsListView.ItemClick itemClick);
    void onFriendCountClick(UUID userId,String userName);
    void loadUser();
    void onViewCreated();
    void refreshBroadcasts();
    void onDestroyView();
    BroadcastsDataSource getDataSource();
    void unfollowUser(User user);
    void like(BroadcastsListView.ItemClick item);
    void onRequestOrAcceptCallback(UUID userId,UUID friendId,int action);
    void onResume();
    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
