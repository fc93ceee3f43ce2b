/*
 * Callback a component implements to receive the bound ConnectionService instance.
 */
package com.brararen.deeme.comments.mqtt.client;

public interface OnServiceConnected {
    void onServiceConnected(ConnectionService service);
}
