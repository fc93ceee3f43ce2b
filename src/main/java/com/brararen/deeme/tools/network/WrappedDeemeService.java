/*
 * Declares the user, friend and group calls of the remote service, most of them returning RxJava
 * Observables. Paged listings take a page number, and the unseen count lookups take the user plus
 * a list of group or friend ids.
 */
package com.brararen.deeme.tools.network;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.TopFriendsResponse;
import com.brararen.deeme.models.network.UnseenCount;

import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.client.Response;

import rx.Observable;

public interface WrappedDeemeService {
    Observable<Integer> addFriend(UUID userId, UUID friendId);

    Observable<Void> changePassword(UUID userId, String currentPassword, String newPassword, String confirmNewPassword);

    Observable<PagedItems<User>> getUserFriends(UUID userId, long page);

    /**
     * Unlike the other methods, this one reports its result through the Retrofit callback instead
     * of returning an Observable.
     */
    void connectToFacebook(UUID userId, String facebookId, String accessToken, Callback<Response> cb);

    Observable<Response> deleteUser(UUID userId, UUID deviceId);

    Observable<PagedItems<Group>> getUserGroups(UUID userId, long page);

    Observable<TopFriendsResponse> getTopFriends(UUID userId);

    Observable<List<UnseenCount>> getGroupsUnseenCount(UUID userId, List<UUID> groupsIds);

    Observable<List<UnseenCount>> getUsersUnseenCount(UUID userId, List<UUID> friendsIds);

    Observable<Group> createGroup(UUID userId, List<UUID> ids);

    /**
     * The group parameter is the id of an existing group, and ids are the users to add to it.
     */
    Observable<Void> addUsersToGroup(UUID group, List<UUID> ids);

    Observable<Void> renameGroup(UUID group, String name);
}
