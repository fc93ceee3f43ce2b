/*
 * View-post action message carrying a LastSeen payload under the viewPost key, as in the JSON
 * shape shown above the class.
 */
package com.brararen.deeme.comments.mqtt.message;

import com.brararen.deeme.models.LastSeen;

//    {"action":"viewPost", "viewPost": {...}}
public class MqttViewPostMessage extends MqttBaseMessage {

    public LastSeen viewPost;

    public MqttViewPostMessage(LastSeen viewPost) {
        super(MqttBaseMessage.ACTION_VIEW_POST);
        this.viewPost = viewPost;
    }
}
