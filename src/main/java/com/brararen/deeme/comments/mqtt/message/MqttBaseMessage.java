/*
 * Base JSON message on the comments channel; its action string tells decoders which subclass to
 * use.
 */
package com.brararen.deeme.comments.mqtt.message;

public class MqttBaseMessage {

    public static final String ACTION_COMMENT = "comment";
    public static final String ACTION_VIEW_POST = "viewPost";

    public String action;

    public MqttBaseMessage(String action) {
        this.action = action;
    }

}
