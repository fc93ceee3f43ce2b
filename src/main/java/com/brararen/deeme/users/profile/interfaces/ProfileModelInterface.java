/*
 * Data operations behind the profile, keyed by user ID: loading a user from the database or
 * through loadUser, both as Observables, fetching and refreshing broadcasts and their list state,
 * likes, friend changes and unfollowing.
 */
package com.brararen.deeme.users.profile.interfaces;

import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;

import java.util.UUID;

import rx.Observable;

public interface ProfileModelInterface {
    Observable<User> loadUserFromDatabase(UUID userId);
    Observable<User> loadUser(UUID userId);
    void downloadBroadcasts(UUID id);
    BroadcastsDataSource getDataSource(UUID id);
    BroadcastsListState getBroadcasts(UUID id);
    void refreshBroadcasts(UUID id);
    void like(UUID id, Post post);
    void addFriend(UUID userId,UUID friendId,int caseNum);
    void unfollowUser(User user);
}
