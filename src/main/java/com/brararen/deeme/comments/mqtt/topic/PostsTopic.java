/*
 * Topic for a user's posts: the user id followed by /posts, so user abc gives abc/posts.
 */
package com.brararen.deeme.comments.mqtt.topic;

public class PostsTopic extends Topic {

    private static final String TOPIC = "/posts";
    public String userId;

    public PostsTopic(String userId) {
        super(userId);
        this.userId = userId;
    }

    @Override
    public String getTopic() {
        return userId + TOPIC;
    }
}
