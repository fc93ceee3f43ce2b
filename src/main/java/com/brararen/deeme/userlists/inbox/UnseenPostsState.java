/*
 * Keeps the set of unseen posts keyed by post id, a per-conversation count derived from it, and
 * the newest update time seen in the last full load. Every change to the set (full replace, add,
 * single remove, conversation remove) goes through updateUnseenPostsMap to rebuild the counts and
 * then pushes a null event on a PublishSubject. Subscribers get no data from the event and re-read
 * the getters instead. A subscriber only sees events emitted after it subscribed.
 */
package com.brararen.deeme.userlists.inbox;

import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.UnseenPost;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class UnseenPostsState {

    private PublishSubject<Object> events = PublishSubject.create();

    private Map<UUID, Integer> unseenPostsCounts = new HashMap<>();
    private Map<UUID, UnseenPost> unseenPosts = new HashMap<>();
    /**
     * Epoch zero means no load has set a time yet; resetLastUpdate returns to it without emitting
     * an event.
     */
    private Date lastUpdate = new Date(0L);

    public Subscription subscribe(Subscriber<Object> subscriber, Scheduler scheduler) {
        return events.observeOn(scheduler).subscribe(subscriber);
    }

    public void setUnseenPosts(List<UnseenPost> items) {
        // Builds into locals and swaps them in at the end, so the fields never hold a half-filled
        // map; lastUpdate ends as the latest item time, or epoch zero for an empty list.
        Map<UUID, UnseenPost> unseenPosts = new HashMap<>();
        Date lastUpdate = new Date(0L);
        for (UnseenPost item : items) {
            unseenPosts.put(item.postId, item);
            if (item.lastUpdate.after(lastUpdate)) {
                lastUpdate = item.lastUpdate;
            }
        }
        this.unseenPosts = unseenPosts;
        this.lastUpdate = lastUpdate;
        updateUnseenPostsMap();
        events.onNext(null);
    }

    public Map<UUID, Integer> getUnseenPostsCounts() {
        return unseenPostsCounts;
    }

    public void resetLastUpdate() {
        lastUpdate = new Date(0L);
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public int getUnseenPostsCount() {
        return unseenPosts.size();
    }

    public void removeUnseenPost(UUID postId) {
        // Emits only when the post was present, unlike removeUnseenConversation, which always
        // emits.
        if (unseenPosts.containsKey(postId)) {
            unseenPosts.remove(postId);
            updateUnseenPostsMap();
            events.onNext(null);
        }
    }

    /**
     * Only setUnseenPosts moves lastUpdate, so adding here leaves it unchanged.
     */
    public void addUnseenPost(UnseenPost unseenPost) {
        unseenPosts.put(unseenPost.postId, unseenPost);
        updateUnseenPostsMap();
        events.onNext(null);
    }

    public boolean isUnseen(Post post) {
        return unseenPosts.containsKey(post.id);
    }

    /**
     * Counts from scratch into a new map each time: posts A and B in conversation X and C in Y
     * give {X=2, Y=1}. A map returned earlier by getUnseenPostsCounts keeps its old counts.
     */
    private void updateUnseenPostsMap() {
        Map<UUID, Integer> counts = new HashMap<>();
        for (UnseenPost item : unseenPosts.values()) {
            int i = 0;
            if (counts.containsKey(item.conversationId)) {
                i = counts.get(item.conversationId);
            }
            counts.put(item.conversationId, i + 1);
        }
        unseenPostsCounts = counts;
    }

    public void removeUnseenConversation(UUID conversationId) {
        // Removal goes through the iterator because removing through the map inside this loop
        // would throw ConcurrentModificationException.
        Iterator<Map.Entry<UUID, UnseenPost>> it = unseenPosts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, UnseenPost> entry = it.next();
            if (entry.getValue().conversationId.equals(conversationId)) {
                it.remove();
            }
        }
        updateUnseenPostsMap();
        events.onNext(null);
    }
}
