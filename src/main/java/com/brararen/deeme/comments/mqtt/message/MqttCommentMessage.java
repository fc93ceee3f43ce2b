/*
 * Comment-action message wrapping one Comment built from a post id and text; the three-argument
 * form also stamps the comment with a client-side message id.
 */
package com.brararen.deeme.comments.mqtt.message;

import com.brararen.deeme.models.Comment;

import java.util.UUID;

public class MqttCommentMessage extends MqttBaseMessage {

    public Comment comment;

    public MqttCommentMessage(UUID postId, String message) {
        super(MqttBaseMessage.ACTION_COMMENT);
        comment = new Comment(postId, message);
    }

    public MqttCommentMessage(UUID postId, String message, UUID clientMessageId) {
        super(MqttBaseMessage.ACTION_COMMENT);
        comment = new Comment(postId, message);
        comment.clientMessageId = clientMessageId;
    }

    public String getMessage() {
        return comment.text;
    }
}
