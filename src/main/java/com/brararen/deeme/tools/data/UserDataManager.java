/*
 * Coordinates user, top-friend and group data between the network service and the local database,
 * returning Rx chains that fetch from the server and then persist the result. Profile lookups read
 * the database first and then either fall back to or follow with a server fetch whose result is
 * written back. Group refresh fetches page 1, works out how many later pages exist from its
 * totals, writes every page and then deletes groups older than the refresh start. Accepted
 * friendships reach callers through a shared PublishSubject.
 */
package com.brararen.deeme.tools.data;

import android.support.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.TopFriendsResponse;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.DeemeService;
import com.brararen.deeme.tools.network.WrappedDeemeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class UserDataManager {

    private final IDeemeDatabase database;
    private final DeemeService service;
    private final WrappedDeemeService wrappedService;
    /**
     * Hot subject fed by addFriend. Subscribers see only users emitted after they subscribe, and
     * nothing is replayed.
     */
    private final PublishSubject<User> userObservable;

    public UserDataManager(IDeemeDatabase database, DeemeService service, WrappedDeemeService wrappedService) {
        this.database = database;
        this.service = service;
        this.wrappedService = wrappedService;
        userObservable = PublishSubject.create();
    }

    /**
     * Only statuses 3 and 1 do anything; any other value returns without a request. Both branches
     * subscribe internally, so the caller gets no completion or error signal.
     */
    public void addFriend(final UUID accountId, UUID userId, int friendshipStatus) {
        if (friendshipStatus == 3) {
            FlurryAgent.logEvent("friend_accept");
            service.getUser(userId)
                    .flatMap(new Func1<User, Observable<User>>() {
                        @Override
                        public Observable<User> call(final User user) {
                            return Observable.just(user);
                        }
                    })
                    .flatMap(new Func1<User, Observable<User>>() {
                        @Override
                        public Observable<User> call(final User user) {
                            // Top friends are refreshed and stored before the user is saved, and
                            // the user is passed through unchanged. userObservable therefore fires
                            // only after both database writes emit.
                            return getRefreshTopFriendsObservable(accountId)
                                    .map(new Func1<List<TopFriend>, User>() {
                                        @Override
                                        public User call(List<TopFriend> topFriends) {
                                            return user;
                                        }
                                    });
                        }
                    })
                    .flatMap(new Func1<User, Observable<User>>() {
                        @Override
                        public Observable<User> call(User user) {
                            return database.createOrUpdate(user);
                        }
                    })
                    .subscribe(new SimpleSubscriber<User>() {
                        @Override
                        public void onNext(User user) {
                            userObservable.onNext(user);
                        }
                    });
        } else if (friendshipStatus == 1) {
            service.getUser(userId)
                    .flatMap(new Func1<User, Observable<User>>() {
                        @Override
                        public Observable<User> call(User user) {
                            // The analytics event depends on the fetched profile's visibility, so
                            // it is logged only after the user request succeeds.
                            if (user.isProfilePublic) {
                                FlurryAgent.logEvent("follow_event");
                            } else {
                                FlurryAgent.logEvent("friend_request");
                            }
                            return database.createOrUpdate(user);
                        }
                    })
                    .subscribe(
                            new SimpleSubscriber()
                    );
        }
    }

    public Observable<User> getUserProfile(final UUID userId) {
        // Emits the cached row first, or null if the query fails, then the server copy once it is
        // stored. A network failure just ends the stream after the cached value, so subscribers
        // must accept null and either one or two emissions.
        return Observable.concat(
                database.queryUser(userId).onErrorResumeNext(Observable.just((User) null)),
                getAndUpdateUser(userId).onErrorResumeNext(Observable.<User>empty())
        );
    }

    public Observable<User> getUserProfile(final String username) {
        return database.queryUser(username)
                .flatMap(new Func1<User, Observable<User>>() {
                    @Override
                    public Observable<User> call(User user) {
                        // A null database result triggers a server fetch that is saved before it
                        // is emitted; a cached user is returned without contacting the server.
                        return user == null ? getAndUpdateUser(username) : Observable.just(user);
                    }
                });
    }

    private Observable<User> getAndUpdateUser(final UUID userId) {
        return service.getUserProfile(userId)
                .flatMap(new Func1<User, Observable<User>>() {
                    @Override
                    public Observable<User> call(User user) {
                        return database.createOrUpdate(user);
                    }
                });
    }

    private Observable<User> getAndUpdateUser(final String username) {
        return service.getUserProfile(username)
                .flatMap(new Func1<User, Observable<User>>() {
                    @Override
                    public Observable<User> call(User user) {
                        return database.createOrUpdate(user);
                    }
                });
    }

    public Observable<User> getUserFromServer(final UUID userId) {
        return service.getUserProfile(userId)
                .flatMap(new Func1<User, Observable<User>>() {
                    @Override
                    public Observable<User> call(User user) {
                        return database.createOrUpdate(user);
                    }
                });
    }

    public Observable<User> getUserFromDatabase(final UUID userId) {
        return database.queryUser(userId);
    }

    public Observable<User> getUser(final UUID userId) {
        // observeOn moves the completeness check and any server fetch onto the io scheduler,
        // whatever thread the query emits on.
        return database.queryUser(userId)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<User, Observable<User>>() {
                    @Override
                    public Observable<User> call(User user) {
                        // A cached user counts as complete only when both screenName and
                        // profileImageUri are set; otherwise the profile is fetched and stored.
                        return user != null &&
                                user.screenName != null &&
                                user.profileImageUri != null ?
                                Observable.just(user) :
                                getAndUpdateUser(userId);
                    }
                });
    }

    public PublishSubject<User> getUserObservable() {
        return userObservable;
    }

    public Observable<List<TopFriend>> getRefreshTopFriendsObservable(UUID accountId) {
        return service
                .getTopFriends(accountId)
                .map(getTopFriendsList())
                .flatMap(updateTopFriends());
    }

    /**
     * Flattens friends and groups into one list, friends first, with each entry carrying the order
     * value of its user or group. The list is not sorted here.
     */
    private Func1<TopFriendsResponse, List<TopFriend>> getTopFriendsList() {
        return new Func1<TopFriendsResponse, List<TopFriend>>() {
            @Override
            public List<TopFriend> call(TopFriendsResponse topFriendsResponse) {
                List<TopFriend> topFriends = new ArrayList<>();

                for (User user : topFriendsResponse.friends) {
                    TopFriend topFriend = new TopFriend();
                    topFriend.user = user;
                    topFriend.order = user.order;
                    topFriends.add(topFriend);
                }
                for (Group group : topFriendsResponse.groups) {
                    TopFriend topFriend = new TopFriend();
                    topFriend.group = group;
                    topFriend.order = group.order;
                    topFriends.add(topFriend);
                }
                return topFriends;
            }
        };
    }

    private Func1<List<TopFriend>, Observable<List<TopFriend>>> updateTopFriends() {
        return new Func1<List<TopFriend>, Observable<List<TopFriend>>>() {
            @Override
            public Observable<List<TopFriend>> call(List<TopFriend> topFriends) {
                return database.updateTopFriends(topFriends);
            }
        };
    }

    public Observable<Void> getGroupsRefreshObservable(final UUID accountId) {
        // Taken before any request starts, so it comes before every write made during this refresh
        // and serves as the cutoff passed to deleteOlderGroups.
        final Date updateDate = new Date();
        // last() waits for the final write to emit, which may not be the highest page, since pages
        // finish in any order. With RxJava's last(), an upstream that emits nothing ends in
        // NoSuchElementException instead of the delete.
        return getUpdateObservable(accountId)
                .last()
                .concatMap(new Func1<List<Group>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<Group> users) {
                        return database.deleteOlderGroups(updateDate);
                    }
                });
    }

    @NonNull
    private Observable<List<Group>> getUpdateObservable(UUID accountId) {
        // Page 1 is requested first, and its totals decide which further pages are fetched. Each
        // page received is written to the database as it arrives.
        return service.getUserGroups(accountId, 1)
                .flatMap(responseObservable(accountId))
                .flatMap(getDatabaseUpdateObservable());
    }

    @NonNull
    private Func1<PagedItems<Group>, Observable<PagedItems<Group>>> responseObservable(final UUID accountId) {
        return new Func1<PagedItems<Group>, Observable<PagedItems<Group>>>() {
            @Override
            public Observable<PagedItems<Group>> call(PagedItems<Group> userPagedItems) {
                Observable<PagedItems<Group>> observable;
                // With no items there is nothing more to fetch, so page 1 is passed on alone and
                // still written, letting the refresh reach its delete step.
                if (userPagedItems.total == 0) {
                    observable = Observable.just(userPagedItems);
                } else {
                    // Fetch the pages that follow the one already received
                    int start = (int) userPagedItems.page + 1;
                    // Counts the pages after the current one. For page 1, a total of 250 with 100
                    // per page gives 2 (pages 2 and 3). A total of 200 also gives 2, but it drops
                    // to 1 because the last page is exactly full.
                    int count = (int) (userPagedItems.total / userPagedItems.itemsPerPage);
                    if (userPagedItems.total % userPagedItems.itemsPerPage == 0) {
                        count--;
                    }
                    // merge emits the received page and the later pages as each request completes,
                    // so pages can reach the database out of order.
                    observable = Observable.merge(
                            Observable.just(userPagedItems),
                            getGroupPages(accountId, start, count)
                    );
                }
                return observable;
            }
        };
    }

    @NonNull
    private Observable<PagedItems<Group>> getGroupPages(final UUID accountId, int start, int count) {
        // range(start, count) emits count numbers from start, so start 2 with count 2 requests
        // pages 2 and 3, and a count of 0 requests nothing.
        return Observable.range(start, count)
                .flatMap(new Func1<Integer, Observable<PagedItems<Group>>>() {
                    @Override
                    public Observable<PagedItems<Group>> call(Integer page) {
                        return service.getUserGroups(accountId, page);
                    }
                });
    }

    @NonNull
    public Func1<PagedItems<Group>, Observable<List<Group>>> getDatabaseUpdateObservable() {
        return new Func1<PagedItems<Group>, Observable<List<Group>>>() {
            @Override
            public Observable<List<Group>> call(PagedItems<Group> userPagedItems) {
                return database.createOrUpdateGroups(userPagedItems.items);
            }
        };
    }

    public Observable<Void> leaveGroup(final UUID groupId, UUID userId) {

        // The local group row is deleted and the event logged only after the server call emits; a
        // server error leaves the database untouched.
        return service.deleteGroup(groupId, userId)
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        FlurryAgent.logEvent("group_leave");
                        return database.deleteGroup(groupId);
                    }
                });
    }

    public Observable<Void> updateGroupName(final UUID groupId, final String name) {
        // Uses wrappedService rather than service, and the local name is updated only after the
        // rename emits.
        return wrappedService.renameGroup(groupId, name)
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        FlurryAgent.logEvent("group_rename");
                        return database.updateGroupName(groupId, name);
                    }
                });
    }

    /**
     * Writes only to the local database; no request is sent to the server.
     */
    public Observable<Void> updateUserPhone(UUID userId, String phone) {
        return database.updateUserPhone(userId, phone);
    }
}
