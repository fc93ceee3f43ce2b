/*
 * Adapts typed arguments to DeemeService calls. It packs ids and strings into the map bodies the
 * raw interface expects and unwraps the friendship status from addFriend's response map. The other
 * methods pass straight through. The only field is the injected service, so the wrapper holds no
 * state of its own.
 */
package com.brararen.deeme.tools.network;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.TopFriendsResponse;
import com.brararen.deeme.models.network.UnseenCount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.Callback;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class DeemeServiceWrapper implements WrappedDeemeService {
    /**
     * Body keys for the group and friend requests below.
     */
    public static final String KEY_FRIENDS = "friends";
    public static final String KEY_FRIEND = "friend";

    public static final String KEY_FACEBOOK_ID = "facebookId";
    public static final String KEY_FACEBOOK_TOKEN = "facebookAccessToken";

    public static final String KEY_EMAIL = "email";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_CLIENT_SECRET = "client_secret";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_GRANT_TYPE = "grant_type";

    /**
     * Key read from addFriend's response map.
     */
    public static final String FRIENDSHIP_STATUS = "friendshipStatus";


    /**
     * Every call delegates to this injected service, so the wrapper works over whatever
     * DeemeService it is given.
     */
    private final DeemeService service;

    public DeemeServiceWrapper(DeemeService service) {
        this.service = service;
    }

    @Override
    public Observable<Group> createGroup(UUID userId, List<UUID> friends) {
        // Produces a body with a single friends key holding the whole UUID list; an empty list is
        // still sent.
        Map<Object, Object> map = new HashMap<>();
        map.put(KEY_FRIENDS, friends);
        return service.createGroup(userId, map);
    }

    @Override
    public Observable<Void> addUsersToGroup(UUID groupId, List<UUID> friends) {
        Map<Object, Object> map = new HashMap<>();
        map.put(KEY_FRIENDS, friends);
        return service.addUsersToGroup(groupId, map);
    }

    @Override
    public Observable<Integer> addFriend(UUID currentAccount, UUID friendId) {
        Map<String, UUID> map = new HashMap<>();
        map.put(KEY_FRIEND, friendId);
        // Narrows the response map to its friendshipStatus entry; if that key is absent, get
        // returns null and the observable emits null.
        return service.addFriend(currentAccount, map).map(new Func1<Map<String, Integer>, Integer>() {
            @Override
            public Integer call(Map<String, Integer> response) {
                return response.get(FRIENDSHIP_STATUS);
            }
        });
    }

    @Override
    public void connectToFacebook(UUID userId, String facebookId, String facebookToken,
                                  Callback<Response> callback) {
        // Both values go into one body, and a null id or token is still put into the map.
        HashMap<String,String> bodyMap = new HashMap<>();
        bodyMap.put(KEY_FACEBOOK_ID, facebookId);
        bodyMap.put(KEY_FACEBOOK_TOKEN, facebookToken);
        service.connectToFacebook(userId, bodyMap, callback);
    }

    @Override
    public Observable<Response> deleteUser(UUID currentAccount, UUID id) {
        return service.deleteUser(currentAccount, id);
    }

    @Override
    public Observable<PagedItems<User>> getUserFriends(UUID currentAccount, long page) {
        return service.getUserFriends(currentAccount, page);
    }

    @Override
    public Observable<PagedItems<Group>> getUserGroups(UUID currentAccount, long page) {
        return service.getUserGroups(currentAccount, page);
    }

    @Override
    public Observable<TopFriendsResponse> getTopFriends(UUID userId) {
        return service.getTopFriends(userId);
    }

    @Override
    public Observable<List<UnseenCount>> getUsersUnseenCount(UUID userId, List<UUID> friends) {
        return service.getUsersUnseenCount(userId, friends);
    }

    @Override
    public Observable<Void> renameGroup(UUID userId, String displayName) {
        Map<String, String> map = new HashMap<>();
        map.put("displayName", displayName);
        return service.renameGroup(userId, map);
    }

    @Override
    public Observable<Void> changePassword(UUID userId, String currentPassword, String newPassword, String repeatedPassword) {
        // Sends all three password fields, with the new one under the password key; no match check
        // between new and repeated is made here.
        Map<String, String> map = new HashMap<>();
        map.put("currentPassword", currentPassword);
        map.put("repeatedPassword", repeatedPassword);
        map.put("password", newPassword);
        return service.changePassword(userId, map);
    }

    @Override
    public Observable<List<UnseenCount>> getGroupsUnseenCount(UUID userId, List<UUID> friends) {
        return service.getGroupsUnseenCount(userId, friends);
    }
}
