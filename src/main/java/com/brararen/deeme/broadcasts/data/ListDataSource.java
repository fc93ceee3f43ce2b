/*
 * Backs a feed with a list state that PostDataManager keeps under the dataSource key. No list is
 * held here: each call looks the state up again and hands it back to the manager with the post or
 * page. Sources built with the same key therefore work on the same state.
 */
package com.brararen.deeme.broadcasts.data;

import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.data.PostDataManager;

public class ListDataSource implements BroadcastsDataSource {

    protected PostDataManager postDataManager;
    protected String dataSource;

    public ListDataSource(PostDataManager postDataManager, String dataSource) {
        this.postDataManager = postDataManager;
        this.dataSource = dataSource;
    }

    @Override
    public BroadcastsListState getBroadcasts() {
        return postDataManager.getBroadcasts(dataSource);
    }

    @Override
    public void downloadBroadcasts(long page, boolean force) {
        postDataManager.downloadBroadcasts(getBroadcasts(), page, force);
    }

    @Override
    public void refreshBroadcasts() {
        postDataManager.refreshBroadcasts(getBroadcasts());
    }

    @Override
    public void likeBroadcast(Post post) {
        postDataManager.likeBroadcast(getBroadcasts(), post);
    }

    @Override
    public void unlikeBroadcast(Post post) {
        postDataManager.unlikeBroadcast(getBroadcasts(), post);
    }

    @Override
    public String getKey() {
        return dataSource;
    }

    @Override
    public void increaseCommentCount(Post post) {
        // This is the only operation here that edits the list state directly instead of going
        // through the manager.
        getBroadcasts().increaseCommentCount(post);
    }

    @Override
    public void delete(Post post) {
        postDataManager.deleteBroadcast(getBroadcasts(), post);
    }
}
