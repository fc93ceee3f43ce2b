/*
 * Pass-through from the explore screen to ExploreModel. Each method forwards its arguments to the
 * matching model call and returns that Observable unchanged, leaving threading to the subscriber.
 */
package com.brararen.deeme.explore;

import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;

import java.util.List;
import java.util.UUID;

import rx.Observable;

public class ExploreController {

    private final ExploreModel model = new ExploreModel();

    public Observable<PagedItems<User>> getSuggestedUsers(final UUID userId, final long page) {
        return model.populateSuggestedUsers(userId, page);
    }

    public Observable<PagedItems<User>> getFeaturedUsers(long page) {
        return model.populateFeaturedUsers(page);
    }

    public Observable<List<User>> getFacebookFriends(String[] friendIds) {
        return model.populateFacebookFriends(friendIds);
    }

    /**
     * The argument order swaps here: callers pass page first, but the model takes it second.
     */
    public Observable<PagedItems<User>> getUsersByPhone(long page, String[] phones) {
        return model.populateContactFriends(phones, page);
    }

}
