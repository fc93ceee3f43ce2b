/*
 * Backs a feed that is seeded with one given post, using the list state PostDataManager keeps
 * under the dataSource key. Every operation looks up the keyed state and hands it to the manager
 * along with the post or page.
 */
package com.brararen.deeme.broadcasts.data;

import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.data.PostDataManager;

public class SingleDataSource implements BroadcastsDataSource {

    protected PostDataManager postDataManager;
    protected String dataSource;

    public SingleDataSource(PostDataManager postDataManager, String dataSource, Post post) {
        this.postDataManager = postDataManager;
        this.dataSource = dataSource;
        // Every construction calls addToFront on the keyed state that the manager holds, not on a
        // private list.
        getBroadcasts().addToFront(post);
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
    }

    @Override
    public void delete(Post post) {
        postDataManager.deleteBroadcast(getBroadcasts(), post);
    }
}
