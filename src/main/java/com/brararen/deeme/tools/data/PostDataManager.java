/*
 * Keeps posts and broadcasts in step between the local database, the remote service and cached
 * list states, and publishes each change as a PostAction on a shared PublishSubject. Two maps
 * cache one BroadcastsListState per key: broadcastsStates holds broadcast feeds ("friends",
 * "staff_picks" or a user UUID string), and postsStates holds friend or group post lists keyed by
 * that UUID string. Incoming events (new post, comment, last-seen) read the post from the
 * database, or download and store it when absent. They then bump usage times and notify the cached
 * states and subscribers. Paged loads first append a local database page, then fetch the matching
 * server page, write it back and replace that range on the main thread.
 */
package com.brararen.deeme.tools.data;

import android.support.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.LastSeen;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.action.PostAction;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.DeemeService;
import com.brararen.deeme.tools.post.PostSendUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

/**
 * Network-driven list updates are moved to the Android main thread with observeOn, while the
 * notify methods run on whatever thread the calling database chain emits on, since no scheduler is
 * applied there.
 */
public class PostDataManager {

    /**
     * Broadcast feed states, created lazily by getBroadcasts and updated across all entries by
     * updateBroadcastStatistics and deleteBroadcast.
     */
    private Map<String, BroadcastsListState> broadcastsStates = new HashMap<>();

    /**
     * Friend and group post-list states, created lazily by getPosts and shared by
     * notifyFailedPost, notifyDeletedLocalPost, notifyPostChanged and addSentPost.
     */
    private Map<String, BroadcastsListState> postsStates = new HashMap<>();

    private final IDeemeDatabase database;

    private final DeemeService deemeService;

    private UnseenPostsDataManager unseenPostsDataManager;

    /**
     * Shared event stream: every notify method pushes onto it, and subscribe lets callers observe
     * it on a chosen scheduler. Being a PublishSubject, it gives a subscriber only the actions
     * sent after it subscribed.
     */
    private PublishSubject<PostAction> postObservable;

    /**
     * Id of the post currently open. While it is null, isPostActive returns false for any id.
     */
    private UUID activePostId;

    private UserDataManager userDataManager;

    public PostDataManager(IDeemeDatabase database, DeemeService deemeService, UserDataManager userDataManager, UnseenPostsDataManager unseenPostsDataManager, PublishSubject<PostAction> postObservable) {
        this.database = database;
        this.deemeService = deemeService;
        this.unseenPostsDataManager = unseenPostsDataManager;
        this.postObservable = postObservable;
        this.userDataManager = userDataManager;
    }

    public void setActivePostId(UUID activePostId) {
        this.activePostId = activePostId;
    }

    /**
     * Mutates the caller's Post to status 2 and announces the failure only once the database write
     * has emitted, so listeners get the stored copy.
     */
    public void updatePostError(final Post post) {
        post.status = 2;
        database.createOrUpdatePost(post).subscribe(new SimpleSubscriber<Post>() {
            @Override
            public void onNext(Post item) {
                notifyFailedPost(item);
            }
        });
    }

    public Observable<Post> create(final Post post) {
        // Both usage-time updates are started and not awaited; the create observable is returned
        // regardless of their outcome.
        database.updateUsersUsageTime(post.friends).subscribe(new SimpleSubscriber());
        database.updateGroupsUsageTime(post.groups).subscribe(new SimpleSubscriber());
        return database.create(post);
    }

    /**
     * The removal from every cached post list runs inside map, so it happens only when the caller
     * subscribes and the delete emits a count.
     */
    public Observable<Integer> deleteLocal(final Post post) {
        return database.delete(post).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                notifyDeletedLocalPost(post);
                return integer;
            }
        });
    }

    /**
     * Returns the stored post, or, when the database query emits null, downloads and stores it
     * through downloadAndCreatePost. friend and isBroadcast matter only on that download path.
     */
    public Observable<Post> getPostOrBroadcast(final UUID postId, final UUID friend, final boolean isBroadcast) {
        return database.queryPost(postId).flatMap(new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(Post post) {
                if (post == null) {
                    return downloadAndCreatePost(postId, friend, isBroadcast);
                }
                return Observable.just(post);
            }
        });
    }

    /**
     * Downloaded posts are flagged isDownloaded. Broadcasts get the broadcast flag, a non-group
     * post is attributed to the given friend, and group posts keep their group with friend left as
     * received.
     */
    private Observable<Post> downloadAndCreatePost(final UUID postId, final UUID friend, final boolean isBroadcast) {
        return deemeService.getPost(postId).flatMap(new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(Post post) {
                post.isDownloaded = true;
                if (isBroadcast) {
                    post.broadcast = true;
                } else if (post.group == null) {
                    post.friend = friend;
                }
                return database.createPostIfNeeded(post);
            }
        });
    }

    /**
     * Bumps the usage time of the post's group, or else its friend, then re-emits the same post.
     * Null posts, broadcasts and posts with neither group nor friend pass straight through, so a
     * null post yields an observable of null.
     */
    @NonNull
    public Observable<Post> updateUsageTimeWithPost(final Post post) {
        if (post != null && !post.broadcast) {
            if (post.group != null) {
                return database.updateGroupsUsageTime(Arrays.asList(post.group)).map(new Func1<Void, Post>() {
                    @Override
                    public Post call(Void aVoid) {
                        return post;
                    }
                });
            } else if (post.friend != null) {
                return database.updateUsersUsageTime(Arrays.asList(post.friend)).map(new Func1<Void, Post>() {
                    @Override
                    public Post call(Void aVoid) {
                        return post;
                    }
                });
            }
        }
        return Observable.just(post);
    }

    /**
     * Builds the flatMap step used by newPostFrom. Non-group posts pass through. For a group post
     * the local group is looked up; if it is missing, groups and then top friends are refreshed
     * for the account, and in both cases notifyNewGroupPost fires before the post is returned.
     */
    private Func1<Post, Observable<Post>> updateGroups(final UUID accountId) {
        return new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(final Post post) {
                if (post.group == null) {
                    return Observable.just(post);
                }
                return database.queryUserGroup(post.group)
                        .flatMap(new Func1<Group, Observable<List<TopFriend>>>() {
                            @Override
                            public Observable<List<TopFriend>> call(Group group) {
                                if (group != null) {
                                    // A null list lets the chain reach the map step without any
                                    // refresh.
                                    return Observable.just(null);
                                }
                                // Top friends are requested only after the groups refresh emits,
                                // so the two refreshes run in this order.
                                return userDataManager.getGroupsRefreshObservable(accountId)
                                        .flatMap(new Func1<Void, Observable<List<TopFriend>>>() {
                                            @Override
                                            public Observable<List<TopFriend>> call(Void aVoid) {
                                                return userDataManager.getRefreshTopFriendsObservable(accountId);
                                            }
                                        });
                            }
                        })
                        .map(new Func1<List<TopFriend>, Post>() {
                            @Override
                            public Post call(List<TopFriend> topFriends) {
                                // Runs once per emitted item, so if the refresh chain completes
                                // without emitting, the post is dropped and neither this
                                // notification nor the later steps happen.
                                notifyNewGroupPost(post);
                                return post;
                            }
                        });
            }
        };
    }


    /**
     * Clears the unseen count and stamps the account's last-seen time, then saves. For
     * non-broadcast posts the saved copy is also removed from unseen posts and pushed to its
     * friend or group list; broadcasts are only saved.
     */
    public void setPostSeen(final Post post, final UUID accountId) {
        post.statistics.unseenComments = 0L;
        // Keyed by the account id string, the same form updateLastSeen uses for its entries.
        post.statistics.lastSeen.put(accountId.toString(), new Date());
        database.createOrUpdatePost(post).subscribe(new SimpleSubscriber<Post>() {
            @Override
            public void onNext(Post post) {
                if (!post.broadcast) {
                    unseenPostsDataManager.deleteUnseenPost(post.id);
                    notifyPostChanged(post);
                }
            }
        });
    }

    /**
     * Unseen posts are refreshed at once. The post is then loaded or downloaded, group data is
     * refreshed if needed, usage time is bumped, and the post is published as a one-item new-posts
     * action.
     */
    public void newPostFrom(final UUID accountId, final UUID postId, final UUID friend) {
        unseenPostsDataManager.refreshUnseenPosts(accountId);
        getPostOrBroadcast(postId, friend, false).flatMap(updateGroups(accountId))
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        return updateUsageTimeWithPost(post);
                    }
                })
                .subscribe(new SimpleSubscriber<Post>() {
                    @Override
                    public void onNext(Post post) {
                        // notifyNewPosts also puts the post at the front of its friend or group
                        // list, or of the broadcast feeds.
                        notifyNewPosts(Arrays.asList(post));
                    }
                });
    }

    /**
     * Your own comment (accountId equal to friendId) triggers no refresh and no notification.
     */
    public void newPostComment(final UUID accountId, final UUID postId, UUID friendId) {
        //if it's my comment -- there will be no notification
        if (accountId.equals(friendId)) {
            return;
        }
        // While the commented post is open, the unseen list is left as is.
        if (!isPostActive(postId)) {
            unseenPostsDataManager.refreshUnseenPosts(accountId);
        }
        // The post is loaded only to bump usage time and refresh its list statistics.
        getPostOrBroadcast(postId, friendId, false).flatMap(new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(Post post) {
                return updateUsageTimeWithPost(post);
            }
        }).subscribe(new SimpleSubscriber<Post>() {
            @Override
            public void onNext(Post post) {
                notifyPostChanged(post);
            }
        });
    }

    /**
     * Loads or downloads the broadcast, increments its unseen and total comment counts for a
     * stored copy, then pushes the statistics to every cached broadcast feed.
     */
    public void newBroadcastComment(final UUID postId) {
        getPostOrBroadcast(postId, null, true)
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        // downloadAndCreatePost sets isDownloaded, so a post fetched during this
                        // same call skips the increment and is not saved again here.
                        if (!post.isDownloaded) {
                            post.statistics.unseenComments++;
                            post.statistics.totalComments++;
                            return database.createOrUpdatePost(post);
                        }
                        return Observable.just(post);
                    }
                })
                .subscribe(new SimpleSubscriber<Post>() {
                    @Override
                    public void onNext(Post post) {
                        updateBroadcastStatistics(post);
                    }
                });
    }

    /**
     * A null postId throws NullPointerException; a null activePostId just gives false.
     */
    public boolean isPostActive(UUID postId) {
        return postId.equals(activePostId);
    }

    /**
     * Loads every unsent post and, per post, combines its friend names and group names into its
     * recipients label, then gathers the posts back into one list.
     */
    public Observable<List<Post>> getAllUnsentPosts(final UUID userId) {
        return database.getAllUnsentPosts().flatMap(new Func1<List<Post>, Observable<Post>>() {
            @Override
            public Observable<Post> call(List<Post> posts) {
                return Observable.from(posts);
            }
        }).flatMap(new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(final Post post) {
                // zip emits once both helpers have emitted; each helper emits one string, the
                // empty string when its id list is null.
                return Observable.zip(getUserNames(post), getGroupsNames(post, userId),
                        new Func2<String, String, Post>() {
                            @Override
                            public Post call(String userNames, String groupsNames) {
                                post.recipients = getPostRecipients(post, userNames, groupsNames);
                                return post;
                            }
                        }
                );
            }
        }).toList();
    }

    /**
     * Separators go only between non-empty parts, after a leading space. Example: a broadcast with
     * user names "u1, u2" and groups "Gr: g1" gives " Broadcast, u1, u2, Gr: g1"; a non-broadcast
     * with no names gives " ".
     */
    private String getPostRecipients(Post post, String userNames, String groupsNames) {
        StringBuilder recipients = new StringBuilder(" ");
        if (post.broadcast) {
            recipients.append("Broadcast");
            if (!userNames.isEmpty() || !groupsNames.isEmpty()) {
                recipients.append(", ");
            }
        }
        if (!userNames.isEmpty()) {
            recipients.append(userNames);
            if (!groupsNames.isEmpty()) {
                recipients.append(", ");
            }
        }
        if (!groupsNames.isEmpty()) {
            recipients.append(groupsNames);
        }
        return recipients.toString();
    }

    /**
     * For each group id, queries its members and renders one "Gr: " segment listing every member
     * except userId, joined with ", ". Segments are joined with ". " in emission order, e.g.
     * members x, y and z across two groups give "Gr: x, y. Gr: z". An empty groups list gives the
     * empty string.
     */
    private Observable<String> getGroupsNames(Post post, final UUID userId) {
        if (post.groups == null) {
            return Observable.just("");
        }
        return Observable.from(post.groups).flatMap(new Func1<UUID, Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call(UUID groupId) {
                return database.queryGroupUsers(groupId);
            }
        }).map(new Func1<List<User>, String>() {
            @Override
            public String call(List<User> users) {
                StringBuilder recipients = new StringBuilder("Gr: ");

                for (int i = 0; i < users.size(); i++) {
                    User user = users.get(i);
                    // The account's own user is skipped, so a group whose only member is userId
                    // renders as a bare "Gr: ".
                    if (user.id.equals(userId)) {
                        continue;
                    }
                    // Length beyond the prefix means a name is already written; this avoids a
                    // leading comma even when userId was the first member.
                    if (recipients.length() > "Gr: ".length()) {
                        recipients.append(", ");
                    }
                    recipients.append(user.getName());
                }
                return recipients.toString();
            }
        }).toList().map(new Func1<List<String>, String>() {
            @Override
            public String call(List<String> strings) {
                StringBuilder recipients = new StringBuilder();
                for (int i = 0; i < strings.size(); i++) {
                    recipients.append(strings.get(i));
                    if (i < strings.size() - 1) {
                        recipients.append(". ");
                    }
                }
                return recipients.toString();
            }
        });
    }

    /**
     * Joins the friends' names with ", " in the order the database returns them. A null friends
     * list gives the empty string, and so does an empty result.
     */
    private Observable<String> getUserNames(Post post) {
        if (post.friends == null) {
            return Observable.just("");
        }
        return database.queryUsers(post.friends).map(new Func1<List<User>, String>() {
            @Override
            public String call(List<User> users) {
                StringBuilder recipients = new StringBuilder();
                for (int i = 0; i < users.size(); i++) {
                    User user = users.get(i);
                    recipients.append(user.getName());
                    if (i < users.size() - 1) {
                        recipients.append(", ");
                    }
                }
                return recipients.toString();
            }
        });
    }

    /**
     * Unsubscribing the returned Subscription stops delivery to this action.
     */
    public Subscription subscribe(Action1<PostAction> action, Scheduler scheduler) {
        return postObservable.observeOn(scheduler).subscribe(action);
    }

    /**
     * Only publishes; no cached list is touched.
     */
    public void notifySendingPost(Post post) {
        postObservable.onNext(new PostAction(2, post));
    }

    /**
     * Each post is placed at the front of its list before the action is published, so subscribers
     * see lists that already hold it. Broadcasts go to the "friends" feed and the owner's feed.
     */
    public void notifyNewPosts(List<Post> posts) {
        for (Post post : posts) {
            if (post.broadcast) {
                addSentBroadcast(post);
            } else {
                addSentPost(post);
            }
        }
        postObservable.onNext(new PostAction(1, posts));
    }

    public void notifyNewGroupPost(Post post) {
        postObservable.onNext(new PostAction(7, post));
    }

    /**
     * Status 2 is set on the post in every cached post list, not only its own friend or group
     * list.
     */
    public void notifyFailedPost(Post post) {
        for (BroadcastsListState postListState : postsStates.values()) {
            postListState.updateStatus(post, 2);
        }
        postObservable.onNext(new PostAction(6, post));
    }

    /**
     * Removes the post from every cached post list before publishing.
     */
    public void notifyDeletedLocalPost(Post post) {
        for (BroadcastsListState postListState : postsStates.values()) {
            postListState.delete(post);
        }
        postObservable.onNext(new PostAction(5, post));
    }

    /**
     * Unlike notifyDeletedLocalPost, this leaves cached lists alone; deletePost removes the post
     * from its own data source.
     */
    public void notifyDeletedPost(Post post) {
        postObservable.onNext(new PostAction(8, post));
    }

    /**
     * Creates the friend or group state if missing. When post.group is null, post.friend must be
     * set, or getFriendOrGroupState throws NullPointerException.
     */
    public void notifyPostChanged(Post post) {
        BroadcastsListState postsListState = getFriendOrGroupState(post);
        postsListState.updateStatistics(post);
        postObservable.onNext(new PostAction(3, post));
    }

    /// BROADCASTS ///

    public BroadcastsListState getBroadcasts(String key) {
        // One state per key, so callers and later updates share the same instance until
        // clearCache.
        if (!broadcastsStates.containsKey(key)) {
            broadcastsStates.put(key, new BroadcastsListState(key));
        }
        return broadcastsStates.get(key);
    }

    /**
     * Resets to page 0 and fetches server page 1 with setPage true, so the result replaces the
     * list instead of being appended.
     */
    public void refreshBroadcasts(final BroadcastsListState dataSource) {
        dataSource.setCurrentPage(0);
        dataSource.setIsRefreshing(true);
        downloadBroadcasts(dataSource, 1, true);
    }

    /**
     * The endpoint is picked from the state's data source string. page goes to the service
     * unchanged, and setPage chooses replace over append.
     */
    public void downloadBroadcasts(final BroadcastsListState dataSource, long page, final boolean setPage) {
        dataSource.setIsLoading(true);
        Observable<PagedItems<Post>> observable;
        String type = dataSource.getDataSource();
        switch (type) {
            case "friends":
                observable = deemeService.getFriendsBroadcasts(page);
                break;
            case "staff_picks":
                observable = deemeService.getStaffPicksBroadcasts(page);
                break;
            default:
                // Any other key must be a UUID string; UUID.fromString throws
                // IllegalArgumentException before any request is made.
                UUID userId = UUID.fromString(type);
                observable = deemeService.getUserBroadcasts(userId, page);
                break;
        }
        // Items from all three endpoints are flagged as broadcasts before they reach the state.
        observable.map(new Func1<PagedItems<Post>, PagedItems<Post>>() {
            @Override
            public PagedItems<Post> call(PagedItems<Post> posts) {
                for (Post post : posts) {
                    post.broadcast = true;
                }
                return posts;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<PagedItems<Post>>() {

            @Override
            public void onError(Throwable throwable) {
                dataSource.onError(throwable);
            }

            @Override
            public void onNext(PagedItems<Post> page) {
                // True for a refresh, false when loading a further page.
                if (setPage) {
                    dataSource.setPage(page);
                } else {
                    dataSource.addPage(page);
                }
            }
        });
    }

    /**
     * Optimistic like: the state changes first and is rolled back with unlike if the request
     * fails. Posts already liked are ignored.
     */
    public void likeBroadcast(final BroadcastsListState dataSource, final Post post) {
        if (!post.statistics.liked) {
            dataSource.like(post);
            deemeService.like(post.id, "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Void>() {
                        @Override
                        public void onError(Throwable throwable) {
                            dataSource.unlike(post);
                            dataSource.onError(throwable);
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            FlurryAgent.logEvent("broadcast_like");
                        }
                    });
        }
    }

    /**
     * Not optimistic: the state is unliked only after the server confirms, and there is no liked
     * check.
     */
    public void unlikeBroadcast(final BroadcastsListState dataSource, final Post post) {

        deemeService.unlike(post.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Void>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dataSource.onError(throwable);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        FlurryAgent.logEvent("broadcast_unlike");
                        dataSource.unlike(post);
                    }
                });
    }

    /**
     * Every cached broadcast feed is updated, since the same broadcast can appear in several.
     */
    private void updateBroadcastStatistics(Post post) {
        for (BroadcastsListState broadcastState : broadcastsStates.values()) {
            broadcastState.updateStatistics(post);
        }
    }

    /**
     * Creates either state if needed and requires post.owner to be set.
     */
    private void addSentBroadcast(Post post) {
        //add to friends
        BroadcastsListState broadcastsListState = getBroadcasts("friends");
        broadcastsListState.addToFront(post);
        //add to user
        broadcastsListState = getBroadcasts(post.owner.id.toString());
        broadcastsListState.addToFront(post);
    }

    /**
     * Deletes on the server first, then locally by id. The post is removed from every cached
     * broadcast feed only if both emit; a server failure skips the local delete.
     */
    public void deleteBroadcast(final BroadcastsListState dataSource, final Post post) {
        deemeService.deleteBroadcast(post.id)
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return database.delete(post.id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Void>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dataSource.onError(throwable);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        FlurryAgent.logEvent("broadcast_delete");
                        for (BroadcastsListState broadcastState : broadcastsStates.values()) {
                            broadcastState.delete(post);
                        }
                    }
                });
    }

    /**
     * Reads from the service only, without touching the database, and flags the result as a
     * broadcast.
     */
    public Observable<Post> getBroadcast(UUID postId) {
        return deemeService.getPost(postId).map(new Func1<Post, Post>() {
            @Override
            public Post call(Post post) {
                post.broadcast = true;
                return post;
            }
        });
    }

    //POSTS //

    public void clearCache() {
        // States already handed out keep working, but notify methods will update only the fresh
        // states that getPosts or getBroadcasts create afterwards.
        postsStates.clear();
        broadcastsStates.clear();
    }

    public BroadcastsListState getPosts(String key) {
        if (!postsStates.containsKey(key)) {
            postsStates.put(key, new BroadcastsListState(key));
        }
        return postsStates.get(key);
    }

    /**
     * Resets the state, then loads the first page, local first and remote after.
     */
    public void refreshUserPosts(final BroadcastsListState dataSource, UUID userId) {
        dataSource.reset();
        dataSource.setIsRefreshing(true);
        downloadUserPostsPage(dataSource, userId);
    }

    /**
     * Reads the database page after the state's last post and appends it on the main thread,
     * clearing isQuering on both success and error.
     */
    public void queryUserPostsPage(final BroadcastsListState dataSource, UUID userId) {
        dataSource.setIsQuering(true);
        database.queryFriendPostsPage(userId, dataSource.getLastPost(), dataSource.getItemsPerPage())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Post>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dataSource.setIsQuering(false);
                        dataSource.onError(throwable);
                    }

                    @Override
                    public void onNext(List<Post> items) {
                        dataSource.setIsQuering(false);
                        dataSource.addItems(items);
                    }
                });
    }

    /**
     * Starts the local page query, then asks the server for posts after the state's last post. The
     * local result is delivered later on the main thread, so lastPost is read before that page
     * lands. The server page is stored, then replaces its range in the state.
     */
    public void downloadUserPostsPage(final BroadcastsListState dataSource, final UUID userId) {
        dataSource.setIsLoading(true);
        queryUserPostsPage(dataSource, userId);
        final Post lastPost = dataSource.getLastPost();
        deemeService.getUserPosts(userId, getLastId(lastPost), getLastCreated(lastPost))
                .flatMap(new Func1<PagedItems<Post>, Observable<PagedItems<Post>>>() {
                    @Override
                    public Observable<PagedItems<Post>> call(final PagedItems<Post> page) {
                        // Each server post is attributed to userId before the page is written
                        // together with the anchor post.
                        for (Post p : page.items) {
                            p.friend = userId;
                        }
                        return database.updateUserPostsPage(page, userId, lastPost);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<PagedItems<Post>>() {

            @Override
            public void onError(Throwable throwable) {
                dataSource.onError(throwable);
            }

            @Override
            public void onNext(PagedItems<Post> page) {
                // Without an anchor post, the date handed to removeAndAddPage is one year from
                // now; otherwise it is the anchor's created time.
                if (lastPost == null) {
                    Calendar date = Calendar.getInstance();
                    date.add(Calendar.YEAR, 1);
                    dataSource.removeAndAddPage(page, date.getTime());
                } else {
                    dataSource.removeAndAddPage(page, lastPost.created);
                }
            }
        });
    }

    /**
     * Same reset-then-load flow as refreshUserPosts, for a group.
     */
    public void refreshGroupPosts(final BroadcastsListState dataSource, UUID groupId) {
        dataSource.reset();
        dataSource.setIsRefreshing(true);
        downloadGroupPostsPage(dataSource, groupId);
    }

    /**
     * Same as queryUserPostsPage, but against the group's posts.
     */
    public void queryGroupPostsPage(final BroadcastsListState dataSource, UUID groupId) {
        dataSource.setIsQuering(true);
        database.queryGroupPostsPage(groupId, dataSource.getLastPost(), dataSource.getItemsPerPage())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Post>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dataSource.setIsQuering(false);
                        dataSource.onError(throwable);
                    }

                    @Override
                    public void onNext(List<Post> items) {
                        dataSource.setIsQuering(false);
                        dataSource.addItems(items);
                    }
                });
    }

    /**
     * Same flow as downloadUserPostsPage for a group, except server posts are stored as returned,
     * with no friend set.
     */
    public void downloadGroupPostsPage(final BroadcastsListState dataSource, final UUID groupId) {
        dataSource.setIsLoading(true);
        queryGroupPostsPage(dataSource, groupId);
        final Post lastPost = dataSource.getLastPost();
        deemeService.getGroupPosts(groupId, getLastId(lastPost), getLastCreated(lastPost))
                .flatMap(new Func1<PagedItems<Post>, Observable<PagedItems<Post>>>() {
                    @Override
                    public Observable<PagedItems<Post>> call(final PagedItems<Post> page) {
                        return database.updateGroupPostsPage(page, groupId, lastPost);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<PagedItems<Post>>() {

                    @Override
                    public void onError(Throwable throwable) {
                        dataSource.onError(throwable);
                    }

                    @Override
                    public void onNext(PagedItems<Post> page) {
                        if (lastPost == null) {
                            Calendar date = Calendar.getInstance();
                            date.add(Calendar.YEAR, 1);
                            dataSource.removeAndAddPage(page, date.getTime());
                        } else {
                            dataSource.removeAndAddPage(page, lastPost.created);
                        }
                    }
                });
    }

    /**
     * After the server delete, the deleted-post action is published before the local delete runs.
     * The caller's data source is updated only after that local delete emits.
     */
    public void deletePost(final BroadcastsListState dataSource, final Post post) {
        deemeService.deletePost(post.id)
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        notifyDeletedPost(post);
                        return database.delete(post.id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Void>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dataSource.onError(throwable);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Logs the same event name as deleteBroadcast.
                        FlurryAgent.logEvent("broadcast_delete");
                        dataSource.delete(post);
                    }
                });
    }

    /**
     * For the account's own event, unseen tracking is cleared at once, before the lookup. A post
     * missing from the database yields null and nothing is saved; otherwise the user's last-seen
     * date is recorded and the post is saved.
     */
    public Observable<Post> updateLastSeen(final UUID accountId, final LastSeen lastSeen) {
        if (accountId.equals(lastSeen.userId)) {
            unseenPostsDataManager.deleteUnseenPost(lastSeen.postId);
        }
        return database.queryPost(lastSeen.postId).flatMap(new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(Post post) {
                if (post == null) {
                    return Observable.just(null);
                }
                if (accountId.equals(lastSeen.userId)) {
                    post.statistics.unseenComments = 0L;
                }
                post.statistics.lastSeen.put(lastSeen.userId.toString(), lastSeen.date);
                if (!post.broadcast) {
                    // Listeners get the in-memory object before the save completes.
                    notifyPostChanged(post);
                }
                return database.createOrUpdatePost(post);
            }
        });
    }

    /**
     * Marks status 1 in the caller's state, then sends and stores through a new PostSendUtils
     * given the database, this manager and the service.
     */
    public void resendPost(BroadcastsListState dataSource, final Post post) {
        dataSource.updateStatus(post, 1);
        PostSendUtils postSendUtils = new PostSendUtils(database, PostDataManager.this, deemeService);
        postSendUtils.sendAndCreate(post).subscribe(new SimpleSubscriber());
    }

    private void addSentPost(Post post) {
        BroadcastsListState postsListState = getFriendOrGroupState(post);
        postsListState.addToFront(post);
    }

    /**
     * Group posts are listed under the group id and others under post.friend, which must then be
     * non-null.
     */
    private BroadcastsListState getFriendOrGroupState(Post post) {
        if (post.group != null) {
            return getPosts(post.group.toString());
        } else {
            return getPosts(post.friend.toString());
        }
    }

    private UUID getLastId(Post lastPost) {
        return lastPost == null ? new UUID(0, 0) : lastPost.id;
    }

    /**
     * The created cursor is ISO 8601 text; with no anchor post, the current time is used.
     */
    private String getLastCreated(Post lastPost) {
        return lastPost == null ? Utils.dateToISO8601(new Date()) : Utils.dateToISO8601(lastPost.created);
    }
}
