package com.brararen.deeme.models;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class TopFriend {
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_GROUP_ID = "group_id";
    public static final String COLUMN_NAME_ORDER = "order";
    public static final String COLUMN_NAME_USER_ID = "user_id";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    public long id;

    @DatabaseField(columnName = COLUMN_NAME_USER_ID, foreign = true, foreignAutoRefresh = true)
    public User user;

    @DatabaseField(columnName = COLUMN_NAME_GROUP_ID, foreign = true, foreignAutoRefresh = true)
    public Group group;

    @DatabaseField(columnName = COLUMN_NAME_ORDER)
    public int order;

    @NonNull
    public UUID getId() {
        // Prefers the user's id, then the group's; with neither set, it returns a UUID whose two
        // halves are zero.
        return user != null ? user.id : (group != null ? group.id : new UUID(0, 0));
    }

    @NonNull
    public List<String> getName() {
        // The user's name wins. A group gives its displayName, or one name per member when
        // displayName is empty. With neither, the list is empty. Single-name results come from
        // Arrays.asList and are fixed-size.
        List<String> result;
        if (user != null) {
            result = Arrays.asList(user.getName());
        } else if (group != null && !TextUtils.isEmpty(group.displayName)) {
            result = Arrays.asList(group.displayName);
        } else if (group != null && group.members != null) {
            result = new ArrayList<>();
            for (User member : group.members) {
                result.add(member.getName());
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }
}
