/*
 * Implements the broadcasts data-source contract for posts. The constructor stores the post data
 * manager and the data-source string in protected fields, so subclasses and classes in this
 * package can reach them.
 */
package com.brararen.deeme.post.data;

import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.data.PostDataManager;

public class PostsListDataSource implements BroadcastsDataSource {
  protected PostDataManager postDataManager;
  protected String dataSource;

  /**
   * Both arguments are stored as given, with no null checks.
   */
  public PostsListDataSource(PostDataManager postDataManager, String dataSource) {
    this.postDataManager = postDataManager;
    this.dataSource = dataSource;
  }

  @Override
  public BroadcastsListState getBroadcasts() {
    return null;
  }

  @Override
  public void downloadBroadcasts(long nextPage, boolean setPage) {

  }

  @Override
  public void refreshBroadcasts() {

  }

  @Override
  public void likeBroadcast(Post post) {

  }

  @Override
  public void unlikeBroadcast(Post post) {

  }

  @Override
  public String getKey() {
    return null;
  }

  @Override
  public void increaseCommentCount(Post post) {

  }

  @Override
  public void delete(Post post) {

  }
}
