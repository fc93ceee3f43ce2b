/*
 * Logs in as another user and connects a Paho client with the user's id as user name and the token
 * as password. Comment and view messages go out on that user's own posts topic. The client runs on
 * Paho's threads, and every message arriving there is parsed into a list that got filters by
 * action.
 */
package com.brararen.deeme.comments;

import com.brararen.deeme.TestHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another user's phone, talking to the backend as a second device would: a password log-in and
 * a plain Paho client on the user's own "{id}/posts" topic, keeping what arrives there.
 */
public final class Device implements MqttCallback {
    public final String id;
    /**
     * Paho adds messages from its own thread while tests call got, so the list must allow reading
     * as it grows.
     */
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final MqttClient client;

    public Device(String username, String password) throws MqttException {
        String token = TestHost.token(username, password);
        id = TestHost.userId(token, username);
        // The broker address is read once, here, so later changes to the property leave this
        // device on its first broker; the in-memory persistence keeps no files.
        client = new MqttClient(System.getProperty("deeme.broker"), "device_" + id, new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(id);
        options.setPassword(token.toCharArray());
        client.connect(options);
        // Subscribes with QoS 1, the same level at which publish sends.
        client.subscribe(id + "/posts", 1);
    }

    public void comment(UUID postId, String text) throws MqttException {
        // Each comment gets a fresh client message id.
        publish("{\"action\":\"comment\",\"comment\":{\"message\":\"" + text + "\",\"post_id\":\"" + postId
                + "\",\"client_message_id\":\"" + UUID.randomUUID() + "\"}}");
    }

    public void view(UUID postId) throws MqttException {
        publish("{\"action\":\"viewPost\",\"viewPost\":{\"post_id\":\"" + postId + "\"}}");
    }

    /** The bodies (their "comment" or "viewPost") of the messages with that action, oldest first. */
    public List<JsonObject> got(String action) {
        List<JsonObject> bodies = new ArrayList<>();
        for (JsonObject message : received) {
            // For example, got("comment") on {"action":"comment","comment":{"message":"b1"}}
            // returns the inner {"message":"b1"}.
            if (action.equals(message.get("action").getAsString())) {
                bodies.add(message.getAsJsonObject(action));
            }
        }
        return bodies;
    }

    private void publish(String json) throws MqttException {
        client.publish(id + "/posts", json.getBytes(), 1, false);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is decoded with the platform's default charset.
        JsonElement json = new JsonParser().parse(new String(message.getPayload()));
        received.add(json.getAsJsonObject());
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
