/*
 * Keeps an in-memory, ordered list of posts for paging, with paging position, flags for loading,
 * refreshing and completion, and a PublishSubject that announces changes as
 * BroadcastsListStateEvent values. Loaders set the loading or refreshing flag, then deliver the
 * result through addPage or setPage, or report a failure through onError. Per-post edits find
 * posts by id, change those objects in place and emit a post event. A PublishSubject does not
 * replay, so subscribers see only events sent after they subscribe. No locks guard the list or the
 * flags.
 */
package com.brararen.deeme.broadcasts.state;

import android.support.annotation.Nullable;

import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.Post;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import rx.subjects.PublishSubject;

import static com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent.TYPE_DATA_CHANGED;
import static com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent.TYPE_LOADING_STATE_CHANGED;
import static com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent.TYPE_POST_CHANGED;
import static com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent.TYPE_POST_DELETED;

public class BroadcastsListState implements PostsListState{

    private final List<Post> items;

    private boolean isLoading;
    private boolean isRefreshing;
    private boolean isCompleted;
    /**
     * Only stored and read through its own accessors; no other method reads it.
     */
    private boolean isQuering;


    /**
     * getNextPage returns currentPage + 1, so before any page arrives the next request is page 1.
     */
    private long currentPage = 0;
    /**
     * Replaced by the page's own value on each addPage.
     */
    private long itemsPerPage = 21;
    private String dataSource;

    @Nullable
    private Post lastPost;

    private final PublishSubject<BroadcastsListStateEvent> changesStream;

    public BroadcastsListState(String dataSource) {
        this.dataSource = dataSource;
        this.items = new ArrayList<>();
        this.changesStream = PublishSubject.create();
    }

    @Override
    public PublishSubject<BroadcastsListStateEvent> getChangesStream() {
        return changesStream;
    }

    @Override
    public void addPage(PagedItems<Post> page) {
        addPage(page, false);
    }

    @Override
    public void setPage(PagedItems<Post> page) {
        addPage(page, true);
    }

    /**
     * The loading-state event is sent before the list changes, and the data event after. An empty
     * page marks the list completed: for example, page 3 with no items sets currentPage to 3,
     * isCompleted to true and getNextPage to 4.
     */
    private void addPage(PagedItems<Post> page, boolean removePreviousItems) {
        isLoading = false;
        isRefreshing = false;
        currentPage = page.page;
        itemsPerPage = page.itemsPerPage;
        isCompleted = page.items.isEmpty();

        changesStream.onNext(new BroadcastsListStateEvent(TYPE_LOADING_STATE_CHANGED));

        if (removePreviousItems) {
            items.clear();
        }
        items.addAll(page.items);
        updateLastPost();

        changesStream.onNext(new BroadcastsListStateEvent(TYPE_DATA_CHANGED));
    }

    private void updateLastPost(){
        // With an empty list the previous lastPost is kept.
        if (!items.isEmpty())
            lastPost = items.get(items.size() - 1);

    }

    @Override
    public void addItems(List<Post> items) {
        // An empty list changes nothing and emits no event.
        if (!items.isEmpty()) {
            this.items.addAll(items);
            updateLastPost();
            changesStream.onNext(new BroadcastsListStateEvent(TYPE_DATA_CHANGED));
        }
    }

    @Override
    public void removeAndAddPage(PagedItems<Post> page, Date date) {

        // Older posts are dropped only when the new page has items. A post is removed if it was
        // created before date and has status 0, so a post created earlier with status 1 is kept.
        // The page is then appended, not swapped in.
        if (!page.items.isEmpty()) {
            Iterator<Post> iterator = items.iterator();
            Post post = null;

            while (iterator.hasNext()) {
                post = iterator.next();

                if (post.created.before(date) && post.status == 0) {
                    iterator.remove();
                }
            }
        }

        addPage(page);
    }

    @Override
    public void reset() {
        isLoading = false;
        isCompleted = false;
        isRefreshing = false;
        currentPage = 0;
        lastPost = null;
        items.clear();
    }

    @Override
    public void updateStatistics(Post item) {
        for (Post post : items) {
            if (post.id.equals(item.id)) {
                // Replaces the statistics reference on the first post with a matching id; nothing
                // is emitted if there is no match.
                post.statistics = item.statistics;
                changesStream.onNext(new BroadcastsListStateEvent(TYPE_POST_CHANGED, post));
                break;
            }
        }
    }

    @Override
    public void updateStatus(Post item, int status) {
        for (Post post : items) {
            if (post.id.equals(item.id)) {
                post.status = status;
                changesStream.onNext(new BroadcastsListStateEvent(TYPE_POST_CHANGED, post));
                break;
            }
        }
    }

    @Override
    public void addToFront(Post item) {
        // Every copy with the same id is removed before the item goes to index 0, so the post
        // appears once; lastPost is not updated here.
        Iterator<Post> iterator = items.iterator();
        Post post;

        while (iterator.hasNext()) {
            post = iterator.next();

            if (post.id.equals(item.id)) {
                iterator.remove();
            }
        }

        items.add(0, item);
        changesStream.onNext(new BroadcastsListStateEvent(TYPE_DATA_CHANGED, item));
    }

    @Override
    public void delete(Post item) {
        Iterator<Post> iterator = items.iterator();
        Post post;

        // All posts with a matching id are removed, with one deleted event for each.
        while (iterator.hasNext()) {
            post = iterator.next();

            if (post.id.equals(item.id)) {
                iterator.remove();
                changesStream.onNext(new BroadcastsListStateEvent(TYPE_POST_DELETED, post));
            }
        }
    }

    @Override
    public void like(Post item) {
        for (Post post : items) {
            if (!post.id.equals(item.id)) {
                continue;
            }

            // Liking only counts once: likes 4 with liked false becomes 5 and true, and a second
            // call changes nothing and emits nothing.
            if (!post.statistics.liked) {
                ++post.statistics.likes;
                post.statistics.liked = true;
                changesStream.onNext(new BroadcastsListStateEvent(TYPE_POST_CHANGED, post));
            }

            break;
        }
    }

    @Override
    public void unlike(Post item) {
        for (Post post : items) {
            if (!post.id.equals(item.id)) {
                continue;
            }

            // Mirrors like: only a liked post is decremented, so a repeated unlike leaves the
            // count unchanged.
            if (post.statistics.liked) {
                --post.statistics.likes;
                post.statistics.liked = false;
                changesStream.onNext(new BroadcastsListStateEvent(TYPE_POST_CHANGED, post));
            }

            break;
        }
    }

    @Override
    public void increaseCommentCount(Post item) {
        // Changes the object passed in rather than one looked up in the list, and emits even if
        // that post is not listed.
        item.statistics.totalComments++;
        changesStream.onNext(new BroadcastsListStateEvent(TYPE_POST_CHANGED, item));
    }

    @Override
    public void onError(Throwable throwable) {
        // The flags are cleared before both events, so observers handling the error already see
        // loading stopped.
        isLoading = false;
        isRefreshing = false;
        changesStream.onNext(new BroadcastsListStateEvent(TYPE_LOADING_STATE_CHANGED));
        changesStream.onNext(new BroadcastsListStateEvent(BroadcastsListStateEvent.TYPE_ERROR, throwable));
    }

    @Override
    public void setIsRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
        changesStream.onNext(new BroadcastsListStateEvent(TYPE_LOADING_STATE_CHANGED));
    }

    @Override
    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        changesStream.onNext(new BroadcastsListStateEvent(TYPE_LOADING_STATE_CHANGED));
    }

    @Override
    public List<Post> getItems() {
        // Returns the live list; changes made through it emit no events.
        return items;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean isRefreshing() {
        return isRefreshing;
    }

    @Override
    public long getNextPage() {
        return currentPage + 1;
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }

    @Override
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }


    /**
     * -1 means no post is set; neither value is reset by reset().
     */
    private int postToOpen = -1;
    private int postToReturn = -1;



    @Override
    public int getPostToOpen() {
        return postToOpen;
    }

    @Override
    public void setPostToOpen(int postToOpen) {
        this.postToOpen = postToOpen;
    }


    public int getPostToReturn() {
        return postToReturn;
    }

    public void setPostToReturn(int postToReturn) {
        this.postToReturn = postToReturn;
    }
    @Nullable
    public Post getLastPost() {
        return lastPost;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    public long getItemsPerPage() {
        return itemsPerPage;
    }

    public void setIsQuering(boolean isQuering){
        this.isQuering = isQuering;
    }

    public boolean isQuering(){
        return isQuering;
    }
}
