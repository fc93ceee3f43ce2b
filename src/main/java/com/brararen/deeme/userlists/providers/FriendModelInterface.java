package com.brararen.deeme.userlists.providers;

import com.brararen.deeme.models.User;

import java.util.List;

import rx.Observable;

public interface FriendModelInterface {

    //return an Observable containing <list of recents, a list of groups, a list of friends>
    Observable<List[]> getFriendsObservable(int recentCount);

    /**
     * This emits at most recentCount recent entries for the current account.
     */
    Observable<List<Object>> queryRecents(int recentCount);

    Observable<User> unfriendUser(User user);

    /**
     * Completes once friends have been fetched and stored.
     */
    Observable<Void> getRefreshObservable();
}
