/*
 * Joins one group with one user in the database. Each membership is its own row with a generated
 * key.
 */
package com.brararen.deeme.models.database;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;
import com.j256.ormlite.field.DatabaseField;

/**
 * Membership row joining a group and one of its users.
 */
public class GroupUser {
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_GROUP_ID = "group_id";
    public static final String COLUMN_NAME_USER_ID = "user_id";

    /**
     * Stays 0 until ORMLite inserts the row and assigns the generated id.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    public long id;

    /**
     * With foreign = true, ORMLite stores only the group's id in this column, and a loaded row's
     * group has just that id set until it is refreshed. The same holds for user.
     */
    @DatabaseField(columnName = COLUMN_NAME_GROUP_ID, foreign = true)
    public Group group;

    @DatabaseField(columnName = COLUMN_NAME_USER_ID, foreign = true)
    public User user;

    public GroupUser() {
    }

    public GroupUser(Group group, User user) {
        this.group = group;
        this.user = user;
    }
}
