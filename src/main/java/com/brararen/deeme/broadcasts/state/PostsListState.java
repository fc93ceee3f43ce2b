/*
 * Package-private contract for a paged post list's state, implemented in this package by
 * BroadcastsListState. It covers page input, per-post edits, loading flags, the open-post position
 * and the stream on which changes are announced.
 */
package com.brararen.deeme.broadcasts.state;

import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.Post;

import java.util.Date;
import java.util.List;

import rx.subjects.PublishSubject;

interface PostsListState {

    void addPage(PagedItems<Post> page);

    void setPage(PagedItems<Post> page);

    void reset();

    void addItems(List<Post> items);

    /**
     * In BroadcastsListState, older posts with status 0 are dropped before the page is appended,
     * and only when the page has items.
     */
    void removeAndAddPage(PagedItems<Post> page, Date date);

    void updateStatistics(Post post);

    void addToFront(Post post);

    void delete(Post post);

    void updateStatus(Post post, int status);

    void like(Post post);

    void unlike(Post post);

    void increaseCommentCount(Post post);

    PublishSubject<BroadcastsListStateEvent> getChangesStream();

    void onError(Throwable throwable);

    void setIsRefreshing(boolean isRefreshing);

    void setIsLoading(boolean isLoading);

    List<Post> getItems();

    boolean isLoading();

    boolean isRefreshing();

    long getNextPage();

    boolean isCompleted();

    /**
     * Takes an int, while getNextPage returns a long.
     */
    void setCurrentPage(int currentPage);

    /**
     * BroadcastsListState returns -1 when no post is set.
     */
    int getPostToOpen();

    void setPostToOpen(int postToOpen);

    String getDataSource();
}
