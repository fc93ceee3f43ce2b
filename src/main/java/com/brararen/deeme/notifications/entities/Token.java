/*
 * Holds a push token value and the app version, with service always set to the string "gcm".
 */
package com.brararen.deeme.notifications.entities;

public class Token {
    public final String value;
    public final String appVersion;
    public final String service;

    public Token(String value, String appVersion) {
        this.value = value;
        this.appVersion = appVersion;
        this.service = "gcm";
    }
}
