/*
 * Lazily creates and caches one ORMLite Dao per model class, so subclasses can reach each table
 * through a protected getter. Each getter checks its field, calls getDao on first use and keeps
 * the result for later calls on the same helper. The second type parameter of each Dao is the id
 * type: User, Group, Post, IconPack, Icon, Media and UnseenPost are keyed by UUID, while Font,
 * Comment, GroupUser, TopFriend and Notification are keyed by Long. Both constructors only forward
 * to AbstractDatabaseHelper, which picks the database file.
 */
package com.brararen.deeme.tools.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.models.IconPack;
import com.brararen.deeme.models.Media;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.UnseenPost;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.database.GroupUser;

import java.sql.SQLException;
import java.util.UUID;

abstract class DatabaseDaoHelper extends AbstractDatabaseHelper {

    /**
     * Stays null until the first getUserDao call; the other Dao fields follow the same rule.
     */
    private Dao<User, UUID> userDao = null;

    /**
     * Keyed by UUID, matching getGroupDao.
     */
    private Dao<Group, UUID> groupLongDao = null;

    private Dao<Post, UUID> postLongDao = null;

    private Dao<IconPack, UUID> iconPackLongDao;

    private Dao<Icon, UUID> iconLongDao;

    /**
     * Keyed by Long, unlike most other cached Daos, so lookups must pass a Long id.
     */
    private Dao<Font, Long> fontLongDao;

    private Dao<Comment, Long> commentLongDao = null;

    /**
     * Dao for the Group-to-User link model, keyed by Long.
     */
    private Dao<GroupUser, Long> groupUserLongDao = null;

    private Dao<Media, UUID> mediaDao;

    private Dao<TopFriend, Long> topFriendDao;

    private Dao<Notification, Long> notificationDao;

    private Dao<UnseenPost, UUID> unseenPostDao;

    /**
     * Uses the shared database file.
     */
    public DatabaseDaoHelper(Context context) {
        super(context);
    }

    /**
     * Uses the database file specific to userId.
     */
    public DatabaseDaoHelper(Context context, UUID userId) {
        super(context, userId);
    }

    /**
     * If getDao throws SQLException, the field stays null and the next call tries again; each
     * getter below behaves the same way.
     */
    protected Dao<User, UUID> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    protected Dao<Group, UUID> getGroupDao() throws SQLException {
        if (groupLongDao == null) {
            groupLongDao = getDao(Group.class);
        }
        return groupLongDao;
    }

    protected Dao<Post, UUID> getPostDao() throws SQLException {
        if (postLongDao == null) {
            postLongDao = getDao(Post.class);
        }
        return postLongDao;
    }

    protected Dao<IconPack, UUID> getIconPackDao() throws SQLException {
        if (iconPackLongDao == null) {
            iconPackLongDao = getDao(IconPack.class);
        }
        return iconPackLongDao;
    }

    protected Dao<Icon, UUID> getIconDao() throws SQLException {
        if (iconLongDao == null) {
            iconLongDao = getDao(Icon.class);
        }
        return iconLongDao;
    }

    protected Dao<Font, Long> getFontDao() throws SQLException {
        if (fontLongDao == null) {
            fontLongDao = getDao(Font.class);
        }
        return fontLongDao;
    }

    protected Dao<Comment, Long> getCommentDao() throws SQLException {
        if (commentLongDao == null) {
            commentLongDao = getDao(Comment.class);
        }
        return commentLongDao;
    }

    /**
     * Unlike the other getters, this one returns the Dao for the link model in the database
     * subpackage.
     */
    protected Dao<GroupUser, Long> getGroupUserDao() throws SQLException {
        if (groupUserLongDao == null) {
            groupUserLongDao = getDao(GroupUser.class);
        }
        return groupUserLongDao;
    }

    protected Dao<Media, UUID> getMediaDao() throws SQLException {
        if (mediaDao == null) {
            mediaDao = getDao(Media.class);
        }
        return mediaDao;
    }

    protected Dao<TopFriend, Long> getTopFriendDao() throws SQLException {
        if (topFriendDao == null) {
            topFriendDao = getDao(TopFriend.class);
        }
        return topFriendDao;
    }

    protected Dao<Notification, Long> getNotificationDao() throws SQLException {
        if (notificationDao == null) {
            notificationDao = getDao(Notification.class);
        }
        return notificationDao;
    }

    protected Dao<UnseenPost, UUID> getUnseenPostDao() throws SQLException {
        if (unseenPostDao == null) {
            unseenPostDao = getDao(UnseenPost.class);
        }
        return unseenPostDao;
    }

}
