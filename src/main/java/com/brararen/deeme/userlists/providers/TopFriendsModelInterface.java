/*
 * Contract for reading up to a given number of top friends, either straight away or after a
 * refresh.
 */
package com.brararen.deeme.userlists.providers;

import com.brararen.deeme.models.TopFriend;

import java.util.List;

import rx.Observable;

public interface TopFriendsModelInterface {
    Observable<List<TopFriend>> getTopFriendsObservable(long limit);

    Observable<List<TopFriend>> getRefreshTopFriendsObservable(long limit);
}
