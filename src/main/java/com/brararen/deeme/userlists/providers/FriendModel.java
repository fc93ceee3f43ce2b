/*
 * Supplies data to the friends screens: local reads of recents, groups, friends and top friends,
 * plus server actions that then update the database. Every public observable except queryRecents
 * is switched to the Android main thread before it is returned. A full refresh fetches page 1 of
 * the friend list, merges in requests for the remaining pages, and writes each page to the
 * database as it arrives. Only after the last write does it call unfriendOlder with the time the
 * refresh was built.
 */
package com.brararen.deeme.userlists.providers;

import android.support.annotation.NonNull;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.WrappedDeemeService;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;

public class FriendModel implements FriendModelInterface, TopFriendsModelInterface {
    private final WrappedDeemeService service;
    private final UUID currentAccount;
    private final IDeemeDatabase database;
    private UserDataManager userDataManager;

    public FriendModel(UUID currentAccount, IDeemeDatabase database, WrappedDeemeService service, UserDataManager userDataManager) {
        this.service = service;
        this.currentAccount = currentAccount;
        this.database = database;
        this.userDataManager = userDataManager;
    }

    @Override
    public Observable<List[]> getFriendsObservable(int recentCount) {
        // Emits once all three queries have emitted. Each is paired index by index into an array
        // of recents, groups and friends.
        return Observable.zip(queryRecents(recentCount), database.queryUserGroups(currentAccount), database.queryFriends(),
            new Func3<List<Object>, List<Group>, List<User>, List[]>() {
                @Override
                public List[] call(List<Object> recents, List<Group> groups, List<User> users) {
                    return new List[]{recents, groups, users};
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<Object>> queryRecents(int recentCount) {
        // Has no observeOn, unlike the other public methods, so it emits on the database query's
        // thread. getFriendsObservable adds the switch itself.
        return database.queryRecent(currentAccount, recentCount);
    }

    @Override
    public Observable<User> unfriendUser(final User user) {
        // The server delete runs first. The friendship status is set to 0 and the top-friend row
        // removed only if it succeeds, so a failed request leaves the database unchanged.
        return service.deleteUser(currentAccount, user.id)
            .flatMap(new Func1<Response, Observable<User>>() {
                @Override
                public Observable<User> call(Response response) {
                    return database.setUserFriendshipStatus(user, 0);
                }
            })
            .flatMap(new Func1<User, Observable<User>>() {
                @Override
                public Observable<User> call(User response) {
                    return database.deleteTopFriend(response.id);
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Void> getRefreshObservable() {
        // Captured when the observable is built, before any page is requested, so every page
        // written during this refresh happens after this time.
        final Date updateDate = new Date();
        // last() holds back until every page has been written, so unfriendOlder never runs against
        // a partly updated friend list.
        return getUpdateObservable().last()
            .concatMap(new Func1<List<User>, Observable<Void>>() {
                @Override
                public Observable<Void> call(List<User> users) {
                    return database.unfriendOlder(updateDate);
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<List<User>> getUpdateObservable() {
        return service.getUserFriends(currentAccount, 1)
            .flatMap(responseObservable())
            .flatMap(getDatabaseUpdateObservable());
    }

    @NonNull
    private Func1<PagedItems<User>, Observable<PagedItems<User>>> responseObservable() {
        return new Func1<PagedItems<User>, Observable<PagedItems<User>>>() {
            @Override
            public Observable<PagedItems<User>> call(PagedItems<User> userPagedItems) {
                Observable<PagedItems<User>> observable;
                // When everything fits on the first page, no further requests are made. For
                // example, total 20 with 20 per page emits just that page.
                if (userPagedItems.total <= userPagedItems.itemsPerPage) {
                    observable = Observable.just(userPagedItems);
                } else {
                    // Example: total 45, 20 per page, page 1 gives start 2 and count 45/20 = 2
                    // with remainder 5, so pages 2 and 3. Total 40 gives count 2, then remainder 0
                    // drops it to 1, so only page 2.
                    final int start = (int) userPagedItems.page + 1;
                    int count = (int) (userPagedItems.total / userPagedItems.itemsPerPage);
                    if (userPagedItems.total % userPagedItems.itemsPerPage == 0) {
                        count -= 1;
                    }
                    // merge emits pages as they arrive, so pages can reach the database in any
                    // order.
                    observable = Observable.merge(Observable.just(userPagedItems), getFriendPages(start, count));
                }
                return observable;
            }
        };
    }

    @NonNull
    private Observable<PagedItems<User>> getFriendPages(int start, int count) {
        // range emits start through start + count - 1, one request per page number.
        return Observable.range(start, count)
            .flatMap(new Func1<Integer, Observable<PagedItems<User>>>() {
                @Override
                public Observable<PagedItems<User>> call(Integer page) {
                    return service.getUserFriends(currentAccount, page);
                }
            });
    }

    @NonNull
    private Func1<PagedItems<User>, Observable<List<User>>> getDatabaseUpdateObservable() {
        return new Func1<PagedItems<User>, Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call(PagedItems<User> userPagedItems) {
                // Each page is written on its own, so the update observable emits one list per
                // page and not one combined list.
                return database.createOrUpdateUsers(userPagedItems.items);
            }
        };
    }

    @Override
    public Observable<List<TopFriend>> getTopFriendsObservable(final long limit) {
        return database.queryTopFriends(currentAccount, limit)
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<TopFriend>> getRefreshTopFriendsObservable(final long limit) {
        // The refreshed list itself is discarded. Callers get a fresh database read capped at
        // limit, so the result matches getTopFriendsObservable.
        return userDataManager.getRefreshTopFriendsObservable(currentAccount)
            .flatMap(new Func1<List<TopFriend>, Observable<List<TopFriend>>>() {
                @Override
                public Observable<List<TopFriend>> call(List<TopFriend> topFriends) {
                    return getTopFriendsObservable(limit);
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
    }
}
