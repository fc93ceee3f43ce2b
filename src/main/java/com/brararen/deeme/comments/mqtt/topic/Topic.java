/*
 * Builds a topic string by appending the TOPIC field to the user id.
 */
package com.brararen.deeme.comments.mqtt.topic;

public class Topic {

    protected String TOPIC;

    protected String userId;

    public Topic(String userId) {
        this.userId = userId;
    }

    public String getTopic() {
        return userId + TOPIC;
    }

}
