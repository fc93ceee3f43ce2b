/*
 * Holds a post's like and comment counters as parsed by Gson. Post stores it as one serialized
 * Java object, so its stored form depends on these fields.
 */
package com.brararen.deeme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Statistics implements Serializable{
    public long likes;
    public boolean liked;
    @SerializedName("unseen_comments")
    public long unseenComments;
    @SerializedName("last_seen")
    public Map<String, Date> lastSeen = new HashMap<>();
    @SerializedName("total_comments")
    public long totalComments;
}
