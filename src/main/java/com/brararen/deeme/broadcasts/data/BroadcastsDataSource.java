/*
 * Contract for one feed of posts kept under a string key. It exposes the feed's list state and
 * takes paging, refresh, like, unlike, delete and comment-count changes for its posts.
 */
package com.brararen.deeme.broadcasts.data;

import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;

public interface BroadcastsDataSource {

    String TYPE_FRIENDS = "friends";
    String TYPE_STAFF_PICKS = "staff_picks";

    BroadcastsListState getBroadcasts();

    void downloadBroadcasts(long page, boolean force);

    void refreshBroadcasts();

    void likeBroadcast(Post post);

    void unlikeBroadcast(Post post);

    void delete(Post post);

    String getKey();

    void increaseCommentCount(Post post);
}
