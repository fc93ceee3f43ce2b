/*
 * Adapts the user and post data managers and the database for the profile controller. User lookups
 * come straight from the user data manager as observables. Every broadcasts operation goes through
 * one lazily created list data source, so paging, refreshing, likes and the list state all share
 * the same data.
 */
package com.brararen.deeme.users.profile;

import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.broadcasts.data.ListDataSource;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.users.profile.interfaces.ProfileModelInterface;

import java.util.UUID;

import rx.Observable;

public class ProfileModel implements ProfileModelInterface {
    private final IDeemeDatabase database;
    private final UserDataManager userDataManager;
    private final PostDataManager postDataManager;
    /**
     * Created by the first getDataSource call and reused afterwards.
     */
    private BroadcastsDataSource dataSource;

    public ProfileModel(UserDataManager userDataManager,
                        IDeemeDatabase database, PostDataManager postDataManager) {
        this.userDataManager = userDataManager;
        this.database = database;
        this.postDataManager = postDataManager;
    }


    @Override
    public Observable<User> loadUserFromDatabase(UUID userId) {
        return userDataManager.getUserFromDatabase(userId);
    }

    @Override
    public Observable<User> loadUser(UUID userId) {
        return userDataManager.getUserProfile(userId);
    }

    @Override
    public void addFriend(UUID accountID, UUID userId, int friendshipStatus) {
        userDataManager.addFriend(accountID, userId, friendshipStatus);
    }

    @Override
    public void unfollowUser(User user) {
        // Subscribing only starts the write; its result and errors are not observed here.
        database.createOrUpdate(user).subscribe();
    }

    @Override
    public BroadcastsListState getBroadcasts(UUID userId) {
        BroadcastsDataSource source = getDataSource(userId);
        return source.getBroadcasts();
    }

    @Override
    public void refreshBroadcasts(UUID userId) {
        BroadcastsDataSource source = getDataSource(userId);
        source.refreshBroadcasts();
    }

    @Override
    public void downloadBroadcasts(UUID userId) {
        BroadcastsDataSource source = getDataSource(userId);
        BroadcastsListState state = source.getBroadcasts();
        // Requests the page that the list state reports as next, passing the false flag through to
        // the data source.
        source.downloadBroadcasts(state.getNextPage(), false);
    }

    @Override
    public void like(UUID userId, Post post) {
        BroadcastsDataSource source = getDataSource(userId);
        source.likeBroadcast(post);
    }

    @Override
    public BroadcastsDataSource getDataSource(UUID userId) {

        // The first user ID passed fixes the source, and later calls with a different ID still get
        // the original, so one model serves one user. A null ID on the first call throws at
        // toString.
        if (dataSource == null) {
            dataSource = new ListDataSource(postDataManager, userId.toString());
        }
        return dataSource;
    }
}
