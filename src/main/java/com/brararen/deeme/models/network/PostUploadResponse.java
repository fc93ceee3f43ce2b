package com.brararen.deeme.models.network;

import com.brararen.deeme.models.Post;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Ids of the posts the server created for one sent post.
 */
public class PostUploadResponse {
    /**
     * Group id to the new post id in that group.
     */
    public Map<UUID, UUID> groups = new HashMap<>();
    /**
     * Friend id to the new post id for that friend.
     */
    public Map<UUID, UUID> friends = new HashMap<>();
    /**
     * Id of the broadcast post, or null when the post was not broadcast.
     */
    public UUID broadcast;
    /**
     * The sent post; set locally after the response.
     */
    public transient Post post;
}
