/*
 * Turns raw MQTT payloads into typed messages. The UTF-8 JSON is parsed once as the base type just
 * to read its action, then parsed again as the matching subclass. A payload with an unknown action
 * comes back as the plain base message.
 */
package com.brararen.deeme.comments.mqtt.message;

import com.google.gson.Gson;
import com.brararen.deeme.tools.Utils;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMessageConverter {

    private final Gson gson;

    public MqttMessageConverter(Gson gson) {
        this.gson = gson;
    }

    /**
     * For messages that arrive from the broker. Comment messages also get status set to 1 and a
     * millisecond createdAt parsed from their created string.
     */
    public MqttBaseMessage decodeArrived(MqttMessage mqttMessage)
            throws UnsupportedEncodingException {
        String json = new String(mqttMessage.getPayload(), "UTF-8");
        MqttBaseMessage message = gson.fromJson(json, MqttBaseMessage.class);
        if (MqttBaseMessage.ACTION_COMMENT.equals(message.action)) {
            MqttCommentMessage commentMessage = gson.fromJson(json, MqttCommentMessage.class);
            commentMessage.comment.status = 1;
            commentMessage.comment.createdAt = Utils.stringToMillis(commentMessage.comment.created);

            return commentMessage;
        } else if (MqttBaseMessage.ACTION_VIEW_POST.equals(message.action)) {
            return gson.fromJson(json, MqttViewPostMessage.class);
        }
        // A null or unrecognised action ends here, with only the action field filled.
        return message;
    }

    /**
     * Decodes the message held by a Paho delivery token. Unlike decodeArrived, this leaves comment
     * status and createdAt as parsed.
     */
    public MqttBaseMessage decode(IMqttDeliveryToken token) throws MqttException, UnsupportedEncodingException {
        String json = new String(token.getMessage().getPayload(), "UTF-8");
        MqttBaseMessage message = gson.fromJson(json, MqttBaseMessage.class);

        if(MqttBaseMessage.ACTION_VIEW_POST.equals(message.action))
            return gson.fromJson(json, MqttViewPostMessage.class);
        else if(MqttBaseMessage.ACTION_COMMENT.equals(message.action))
            return gson.fromJson(json, MqttCommentMessage.class);
        else
            return message;
    }
}
