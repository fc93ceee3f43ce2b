package com.brararen.deeme.models.network;

/**
 * One server-side account setting. Gson reads value as a Boolean or a Double.
 */
public class Preference {
    public String name;
    public Object value;
}
