package com.brararen.deeme.post.action;

import com.brararen.deeme.models.Post;

import java.util.List;

/**
 * This is event object.
 */
public class PostAction {

    /**
     * Action codes are not sequential and 4 is unused. Compare against the constants, never by
     * order or range.
     */
    public static final int NEW_POSTS = 1;
    /**
     * New post was added to database but corresponding image haven't been uploaded yet.
     */
    public static final int SENDING = 2;
    /**
     * Post was updated locally. Post image was uploaded.
     */
    public static final int POST_CHANGED = 3;
    /**
     * Post was deleted locally.
     */
    public static final int DELETE_LOCAL = 5;
    /**
     * Sending post failed. Post image still waits to be uploaded.
     */
    public static final int SENDING_FAILED = 6;
    /**
     * Post was deleted on server.
     */
    public static final int DELETE = 8;
    /**
     * New group post was added to database.
     */
    public static final int NEW_GROUP_POST = 7;
    public static final int ADDED_TO_GROUP = 9;

    private final int action;
    private final Post post;
    private final List<Post> posts;

    /**
     * Each constructor sets one payload at most. The other payload getters return null, so callers
     * must know which form an action uses.
     */
    public PostAction(int action) {
        this.action = action;
        this.post = null;
        this.posts = null;
    }

    public PostAction(int action, Post post) {
        this.action = action;
        this.post = post;
        this.posts = null;
    }

    public PostAction(int action, List<Post> posts) {
        this.action = action;
        this.post = null;
        this.posts = posts;
    }

    public int getAction() {
        return action;
    }

    public Post getPost() {
        return post;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
