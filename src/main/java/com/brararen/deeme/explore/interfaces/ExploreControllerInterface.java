/*
 * Fetches paged users by Facebook ids, by phone numbers, or as suggestions for one user. Each
 * lookup returns an RxJava Observable that emits a page.
 */
package com.brararen.deeme.explore.interfaces;

import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;

import java.util.UUID;

import rx.Observable;

public interface ExploreControllerInterface {
    Observable<PagedItems<User>> getFacebookFriends(long page, String[] facebookIds);

    Observable<PagedItems<User>> getUsersByPhone(long page, String[] phones);

    Observable<PagedItems<User>> getSuggestedUsers(UUID userId, long page);
}
