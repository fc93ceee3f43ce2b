/*
 * Data-side counterpart of the explore controller. It offers the same three paged user lookups, by
 * Facebook ids, by phone numbers or as suggestions, returned as Observables, with the page
 * argument placed last.
 */
package com.brararen.deeme.explore.interfaces;

import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;

import java.util.UUID;

import rx.Observable;

public interface ExploreModelInterface {
    Observable<PagedItems<User>> populateFacebookFriends(String[] facebookIds, long page);

    Observable<PagedItems<User>> populateContactFriends(String[] phones, long page);

    Observable<PagedItems<User>> populateSuggestedUsers(UUID userId, long page);
}
