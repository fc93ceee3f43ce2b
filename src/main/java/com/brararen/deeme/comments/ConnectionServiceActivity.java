/*
 * Host contract giving fragments the MQTT connection service, possibly null.
 */
package com.brararen.deeme.comments;

import com.brararen.deeme.comments.mqtt.client.ConnectionService;

public interface ConnectionServiceActivity {

    ConnectionService getConnectionService();
}
