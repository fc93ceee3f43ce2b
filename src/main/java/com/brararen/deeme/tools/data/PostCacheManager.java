/*
 * Keeps an in-memory cache of post lists keyed by a list UUID, which is a post's friend id or its
 * group id when friend is null, and stamps each list with the time it was last written. Every
 * public read and write returns a cold Observable, so nothing runs until it is subscribed. The put
 * and update methods push the affected list id into a PublishSubject. subscribe listens to that
 * subject, keeps only one list id, and re-reads that list through get. getUpdated serves a list
 * only while it is within UPDATE_TIME of its last write, while get ignores age.
 */
package com.brararen.deeme.tools.data;

import android.support.v4.util.Pair;

import com.brararen.deeme.models.Post;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class PostCacheManager {
    /**
     * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
     */
    public static final int UPDATE_TIME = 1000 * 60 * 10;

    /**
     * Maps a list id to (write time in millis, list). set stores the caller's list object itself,
     * so put, update and delete change it in place.
     */
    private final ConcurrentMap<UUID, Pair<Long, List<Post>>> cache = new ConcurrentHashMap<>();

    /**
     * Being a PublishSubject, it delivers an id only to subscribers present when the id is
     * emitted; changes made before subscribe are not replayed.
     */
    private PublishSubject<UUID> invalidationSubject = PublishSubject.create();

    /**
     * Inserts newPost at position in its cached list and refreshes the timestamp. If the list is
     * not cached, nothing is stored. A null or broadcast post is emitted unchanged with a null id,
     * so no invalidation fires. position must lie in 0..size or add throws.
     */
    public Observable<Post> put(final Post newPost, final int position) {
        return Observable.create(new Observable.OnSubscribe<Pair<UUID, Post>>() {
                    @Override
                    public void call(Subscriber<? super Pair<UUID, Post>> subscriber) {
                        UUID listId = null;
                        if (newPost != null && !newPost.broadcast) {
                            listId = newPost.friend == null ? newPost.group : newPost.friend;
                            Pair<Long, List<Post>> pair = cache.get(listId);
                            if (pair != null) {
                                List<Post> list = pair.second;
                                list.add(position, newPost);
                                set(listId, list);
                            }
                        }
                        subscriber.onNext(new Pair<>(listId, newPost));
                        subscriber.onCompleted();
                    }
                })
                .doOnNext(new Action1<Pair<UUID, Post>>() {
                    @Override
                    public void call(Pair<UUID, Post> post) {
                        // Fires for any non-null id, even when that list was not cached; a
                        // listener then gets nothing, because get completes empty.
                        if (post.first != null) {
                            invalidationSubject.onNext(post.first);
                        }
                    }
                })
                .map(new Func1<Pair<UUID, Post>, Post>() {
                    @Override
                    public Post call(Pair<UUID, Post> post) {
                        return post.second;
                    }
                });
    }

    /**
     * Replaces the whole cached list and refreshes its time. A null list is not stored by set, yet
     * it is still emitted and still triggers invalidation.
     */
    public Observable<List<Post>> put(final UUID listId, final List<Post> list) {
        return Observable.create(new Observable.OnSubscribe<List<Post>>() {
                    @Override
                    public void call(Subscriber<? super List<Post>> subscriber) {
                        set(listId, list);
                        subscriber.onNext(list);
                        subscriber.onCompleted();
                    }
                })
                .doOnNext(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> posts) {
                        invalidationSubject.onNext(listId);
                    }
                });
    }

    /**
     * Builds a new Pair because Pair's fields are final; this is how in-place edits also get a
     * fresh timestamp.
     */
    private void set(UUID listId, List<Post> list) {
        if (list != null) {
            Pair<Long, List<Post>> newVal = new Pair<Long, List<Post>>(System.currentTimeMillis(), list);
            cache.put(listId, newVal);
        }
    }

    /**
     * Removes the first cached post whose id equals post.id. Unlike put and update, this publishes
     * no invalidation and keeps the old timestamp. It emits a single null only to signal
     * completion.
     */
    public Observable<Void> delete(final Post post) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                UUID uuid = post.friend == null ? post.group : post.friend;
                Pair<Long, List<Post>> timeAndPosts = cache.get(uuid);
                if (timeAndPosts != null) {
                    Iterator<Post> iterator = timeAndPosts.second.iterator();
                    while (iterator.hasNext()) {
                        Post p = iterator.next();
                        if (p.id.equals(post.id)) {
                            // The break right after removal stops the iterator from advancing over
                            // the list it no longer matches.
                            timeAndPosts.second.remove(p);
                            break;
                        }
                    }
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Example: an entry written 540000 ms ago passes the check (at most 600000) and emits a copy;
     * one written 660000 ms ago completes with no items.
     */
    public Observable<List<Post>> getUpdated(final UUID listId) {
        return Observable.create(new Observable.OnSubscribe<List<Post>>() {
            @Override
            public void call(Subscriber<? super List<Post>> subscriber) {
                Pair<Long, List<Post>> pair = cache.get(listId);
                if (pair != null) {
                    long timeElapsed = System.currentTimeMillis() - pair.first;
                    if (timeElapsed <= UPDATE_TIME) {
                        subscriber.onNext(copy(pair.second));
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits a shallow copy regardless of age, or completes empty if the id is absent. Changes the
     * caller makes to the returned list do not reach the cache.
     */
    public Observable<List<Post>> get(final UUID listId) {
        return Observable.create(new Observable.OnSubscribe<List<Post>>() {
            @Override
            public void call(Subscriber<? super List<Post>> subscriber) {
                Pair<Long, List<Post>> pair = cache.get(listId);
                if (pair != null) {
                    subscriber.onNext(copy(pair.second));
                }
                subscriber.onCompleted();
            }
        });
    }

    public Observable<Post> update(final Post newPost) {
        return Observable.create(new Observable.OnSubscribe<Pair<UUID, Post>>() {
                    @Override
                    public void call(Subscriber<? super Pair<UUID, Post>> subscriber) {
                        // A null id, for null or broadcast posts or posts with neither friend nor
                        // group, skips both the cache and invalidation.
                        UUID listId = null;
                        if (newPost != null && !newPost.broadcast) {
                            listId = newPost.friend == null ? newPost.group : newPost.friend;
                            if (listId != null) {
                                updatePost(listId, newPost);
                            }
                        }
                        subscriber.onNext(new Pair<UUID, Post>(listId, newPost));
                        subscriber.onCompleted();
                    }
                })
                .doOnNext(new Action1<Pair<UUID, Post>>() {
                    @Override
                    public void call(Pair<UUID, Post> post) {
                        if (post.first != null) {
                            invalidationSubject.onNext(post.first);
                        }
                    }
                })
                .map(new Func1<Pair<UUID, Post>, Post>() {
                    @Override
                    public Post call(Pair<UUID, Post> post) {
                        return post.second;
                    }
                });
    }

    /**
     * Only cached lists are touched. If no post matches, the list is unchanged but set still
     * refreshes its timestamp.
     */
    private void updatePost(UUID listId, Post newPost) {
        Pair<Long, List<Post>> pair = cache.get(listId);
        if (pair != null) {
            List<Post> list = pair.second;
            updatePostInList(list, newPost);
            set(listId, list);
        }
    }

    /**
     * Replaces only the first post with a matching id, keeping its position.
     */
    private void updatePostInList(List<Post> list, Post newPost) {
        for (int i = 0; i < list.size(); i++) {
            Post post = list.get(i);
            if (post.id.equals(newPost.id)) {
                list.set(i, newPost);
                break;
            }
        }
    }

    private List<Post> copy(List<Post> posts) {
        return posts == null ? null : new ArrayList<>(posts);
    }

    /**
     * Publishes no invalidation, so listeners are not told that their lists are gone.
     */
    public void clear() {
        cache.clear();
    }

    /**
     * observeOn comes before filter, so both the filter and the cache read run on scheduler. The
     * returned Subscription stays active, holding action, until it is unsubscribed.
     */
    public Subscription subscribe(final UUID listId, Action1<List<Post>> action, Scheduler scheduler) {
        return invalidationSubject
                .observeOn(scheduler)
                .filter(new Func1<UUID, Boolean>() {
                    @Override
                    public Boolean call(UUID uuid) {
                        return uuid.equals(listId);
                    }
                })
                .flatMap(new Func1<UUID, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(UUID uuid) {
                        // Reads the current cached list rather than a value passed with the event,
                        // so the listener always gets a fresh copy.
                        return get(listId);
                    }
                })
                .subscribe(action);
    }
}
