/*
 * Operations the controller drives on the profile view, implemented by ProfileView;
 * registerController must come first because it builds the list, and setState must precede
 * updateBroadcasts and onResume.
 */
package com.brararen.deeme.users.profile.interfaces;

import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.User;

import java.util.UUID;

public interface ProfileViewInterface {
    void registerController(ProfileControllerInterface controller);
    void updateBroadcasts();
    void setLoading(boolean loading);
    void onUserLoaded(User user);
    void showUserFriends(UUID userId,String userName);
    void showEditProfile();
    void onShareProfile();
    void updateOptionsMenu();
    void onResume();
    void setState(BroadcastsListState state);
}
