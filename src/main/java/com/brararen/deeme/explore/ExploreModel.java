/*
 * Network layer for the explore screen: each method shapes its arguments for the authorized
 * DeemeService and returns that service's Observable as is.
 */
package com.brararen.deeme.explore;

import com.brararen.deeme.explore.lists.network.ContactPhones;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import rx.Observable;

public class ExploreModel {

    /**
     * Fetched once from the shared AuthorizedNetworkManager when the model is created.
     */
    private final DeemeService service = AuthorizedNetworkManager.getInstance().getService();

    public Observable<PagedItems<User>> populateSuggestedUsers(UUID userId, long page) {
        return service.getSuggestedFriends(userId, page);
    }

    public Observable<PagedItems<User>> populateFeaturedUsers(long page) {
        return service.getFeaturedUsers(page);
    }

    public Observable<PagedItems<User>> populateContactFriends(String[] phones, long page) {
        // Phones are sent wrapped in a ContactPhones body instead of as a bare array.
        ContactPhones phoneNumbers = new ContactPhones();
        phoneNumbers.phones = phones;
        return service.getContactsFriends(phoneNumbers, page);
    }

    public Observable<List<User>> populateFacebookFriends(String[] friendIds) {
        // Arrays.asList returns a fixed-size list backed by the array, not a copy of it.
        List<String> list = Arrays.asList(friendIds);
        return service.getFacebookFriends(list);
    }
}
