/*
 * Keeps a local SQLite cache of users, groups, group membership, posts, media, comments,
 * notifications, top friends, unseen posts, icon packs and fonts through ORMLite DAOs inherited
 * from DatabaseDaoHelper. Almost every public method wraps its queries in a Callable and hands it
 * to the inherited execute or executeBatch, returning an rx Observable of the result. Schema
 * handling is separate from those calls: onCreate builds the tables, onDelete drops most of them,
 * clear runs both in turn, and onUpgrade replays drop-and-recreate steps by version. Group
 * membership lives in GroupUser join rows, and several queries share two prepared subqueries that
 * map users to groups and back.
 */
package com.brararen.deeme.tools.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.models.IconPack;
import com.brararen.deeme.models.Media;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.UnseenPost;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.database.GroupUser;

import io.fabric.sdk.android.Fabric;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import rx.Observable;

public class DatabaseHelper extends DatabaseDaoHelper implements IDeemeDatabase {
    public DatabaseHelper(
            Context context) {
        super(context);
    }

    public DatabaseHelper(
            Context context,
            UUID userId) {
        super(context, userId);
    }

    /**
     * Drops and recreates the tables on the writable database, so every cached row in them is
     * lost; icon packs, icons and fonts survive because onDelete does not drop them.
     */
    @Override public Observable<Void> clear() {
        return execute(new Callable<Void>() {
            @Override public Void call() throws Exception {
                // Must run before onCreate, because onCreate uses plain createTable for most
                // tables, which fails if the table still exists.
                onDelete(getWritableDatabase(), getConnectionSource());
                onCreate(getWritableDatabase(), getConnectionSource());
                return null;
            }
        });
    }

    /**
     * Drops nine tables but never IconPack, Icon or Font, so those cached lists outlive a clear.
     */
    public void onDelete(SQLiteDatabase database,
            ConnectionSource connectionSource) throws SQLException {
        // Each drop passes ignoreErrors false, so a missing table throws and every later drop in
        // the list is skipped; the exception is then only logged.
        try {
            TableUtils.dropTable(connectionSource, User.class, false);
            TableUtils.dropTable(connectionSource, Group.class, false);
            TableUtils.dropTable(connectionSource, Post.class, false);
            TableUtils.dropTable(connectionSource, Comment.class, false);
            TableUtils.dropTable(connectionSource, GroupUser.class, false);
            TableUtils.dropTable(connectionSource, Media.class, false);
            TableUtils.dropTable(connectionSource, TopFriend.class, false);
            TableUtils.dropTable(connectionSource, Notification.class, false);
            TableUtils.dropTable(connectionSource, UnseenPost.class, false);
        } catch (SQLException e) {
            // Crashlytics is only called when Fabric has been set up, so this also runs in
            // processes where it was not.
            if (Fabric.isInitialized()) Crashlytics.logException(e);
            Log.e(AbstractDatabaseHelper.class.getName(), "Can't create database", e);
        }
    }

    /**
     * Most tables use createTable, which throws if the table exists, and the first failure skips
     * every later create in this block.
     */
    @Override public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Group.class);
            TableUtils.createTable(connectionSource, Post.class);
            TableUtils.createTable(connectionSource, Comment.class);
            TableUtils.createTable(connectionSource, GroupUser.class);
            // These three use createTableIfNotExists because onDelete leaves them in place; with
            // plain createTable, clear would throw here and never create Media, TopFriend,
            // Notification or UnseenPost.
            TableUtils.createTableIfNotExists(connectionSource, IconPack.class);
            TableUtils.createTableIfNotExists(connectionSource, Icon.class);
            TableUtils.createTableIfNotExists(connectionSource, Font.class);
            TableUtils.createTable(connectionSource, Media.class);
            TableUtils.createTable(connectionSource, TopFriend.class);
            TableUtils.createTable(connectionSource, Notification.class);
            TableUtils.createTable(connectionSource, UnseenPost.class);
        } catch (SQLException e) {
            if (Fabric.isInitialized()) Crashlytics.logException(e);
            Log.e(AbstractDatabaseHelper.class.getName(), "Can't create database", e);
        }
    }

    /**
     * Migrations drop and recreate whole tables, so the rows in any table touched here are lost
     * instead of converted.
     */
    @Override public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // each case falls through to apply all later migrations as well
            switch (oldVersion) {
                // Starting from version 17, for example, runs the steps of cases 17, 18 and 19:
                // TopFriend and Notification are recreated, then User, then UnseenPost is created.
                case 6:
                    TableUtils.dropTable(connectionSource, User.class, false);
                    TableUtils.createTable(connectionSource, User.class);
                    TableUtils.dropTable(connectionSource, Post.class, false);
                    TableUtils.createTable(connectionSource, Post.class);
                    TableUtils.dropTable(connectionSource, Group.class, false);
                    TableUtils.createTable(connectionSource, Group.class);
                case 7:
                    // These drops pass ignoreErrors true, so a table that is already gone does not
                    // abort the chain, while drops passing false throw on a missing table and jump
                    // to the catch.
                    TableUtils.dropTable(connectionSource, Notification.class, true);
                    TableUtils.createTable(connectionSource, Notification.class);
                case 8:
                    TableUtils.dropTable(connectionSource, Post.class, true);
                    TableUtils.createTable(connectionSource, Post.class);
                case 9:
                    TableUtils.dropTable(connectionSource, Comment.class, true);
                    TableUtils.createTable(connectionSource, Comment.class);
                case 10:
                    TableUtils.dropTable(connectionSource, IconPack.class, true);
                    TableUtils.createTable(connectionSource, IconPack.class);
                    TableUtils.dropTable(connectionSource, Icon.class, true);
                    TableUtils.createTable(connectionSource, Icon.class);
                case 11:
                    TableUtils.dropTable(connectionSource, Font.class, false);
                    TableUtils.createTable(connectionSource, Font.class);

                case 12:
                    TableUtils.dropTable(connectionSource, Post.class, false);
                    TableUtils.createTable(connectionSource, Post.class);
                    TableUtils.dropTable(connectionSource, Notification.class, true);
                    TableUtils.createTable(connectionSource, Notification.class);

                case 13:
                    TableUtils.dropTable(connectionSource, Notification.class, false);
                    TableUtils.createTable(connectionSource, Notification.class);
                    TableUtils.dropTable(connectionSource, User.class, false);
                    TableUtils.createTable(connectionSource, User.class);

                // There are no cases for 14 or 15, so an oldVersion of 14 or 15, as well as one
                // below 6 or above 19, reaches default and changes nothing.
                case 16:
                    TableUtils.dropTable(connectionSource, User.class, false);
                    TableUtils.createTable(connectionSource, User.class);
                    TableUtils.dropTable(connectionSource, Group.class, false);
                    TableUtils.createTable(connectionSource, Group.class);
                    TableUtils.dropTable(connectionSource, Comment.class, true);
                    TableUtils.createTable(connectionSource, Comment.class);

                case 17:
                    TableUtils.dropTable(connectionSource, TopFriend.class, true);
                    TableUtils.createTable(connectionSource, TopFriend.class);
                    TableUtils.dropTable(connectionSource, Notification.class, true);
                    TableUtils.createTable(connectionSource, Notification.class);

                case 18:
                    TableUtils.dropTable(connectionSource, User.class, false);
                    TableUtils.createTable(connectionSource, User.class);

                case 19:
                    // Only created, never dropped, since versions below 19 had no UnseenPost
                    // table; on a database that already has it this throws and is logged.
                    TableUtils.createTable(connectionSource, UnseenPost.class);
                default:
                    break;
            }
        } catch (SQLException e) {
            Crashlytics.logException(e);
            Log.e(AbstractDatabaseHelper.class.getName(), "Can't upgrade database", e);
        }
    }

    /**
     * Runs in executeBatch because it writes to three tables for one post.
     */
    @Override public Observable<Post> create(final Post post) {
        return executeBatch(new Callable<Post>() {
            @Override public Post call() throws SQLException {
                final User owner = post.owner;
                // Reloads the owner's fields from its stored row into the same User object, so
                // post.owner carries the database values before the post is written.
                getUserDao().refresh(owner);
                post.updatedAt = new Date();
                // Only the main media is stored here, and only if no row with its id exists yet;
                // overlay and thumb are not written by this method.
                getMediaDao().createIfNotExists(post.media);
                // Plain create, so a post whose id is already stored makes the DAO throw.
                getPostDao().create(post);
                return post;
            }
        });
    }

    @Override public Observable<Post> queryPost(final UUID postId) {
        return execute(new Callable<Post>() {
            @Override public Post call() throws SQLException {
                final Post post = getPostDao().queryForId(postId);
                return post;
            }
        });
    }

    @Override public Observable<Integer> delete(final Post post) {
        return execute(new Callable<Integer>() {
            @Override public Integer call() throws SQLException {
                // Deletes by the post's id and yields the number of rows removed, 0 if none
                // matched.
                return getPostDao().delete(post);
            }
        });
    }

    @Override public Observable<Post> createOrUpdatePost(final Post post) {
        return execute(new Callable<Post>() {
            @Override public Post call() throws SQLException {
                // ORMLite createOrUpdate inserts when no row has the post's id and otherwise
                // updates every column from the object.
                getPostDao().createOrUpdate(post);
                return post;
            }
        });
    }

    /**
     * Despite its name this also updates: an existing group gets only displayName and lastUsed
     * rewritten, leaving its other stored columns as they were.
     */
    @Override public Observable<Group> create(final Group group) {
        return execute(new Callable<Group>() {
            @Override public Group call() throws SQLException {
                if (getGroupDao().idExists(group.id)) {
                    UpdateBuilder<Group, UUID> stmt = getGroupDao().updateBuilder();
                    Where<Group, UUID> where = getGroupDao().queryBuilder().where().eq("_id", group.id);
                    stmt.setWhere(where);
                    stmt.updateColumnValue("displayName", group.displayName);
                    stmt.updateColumnValue("lastUsed", group.lastUsed);
                    stmt.update();
                } else getGroupDao().create(group);

                // Members are added to the join table but never removed here; createOrUpdateGroups
                // is the method that prunes join rows for users who left.
                for (User groupUser : group.members) {
                    // make sure the user exists in DB
                    getUserDao().createIfNotExists(groupUser);
                    // The count check keeps one join row per group and user pair, so calling this
                    // again with the same members adds no duplicates.
                    if (getGroupUserDao().queryBuilder()
                            .where().eq("group_id", group.id).and().eq("user_id", groupUser.id).countOf() == 0) {
                        getGroupUserDao().create(new GroupUser(group, groupUser));
                    }
                }

                return group;
            }
        });
    }

    @Override public Observable<Comment> queryComment(final long commentId) {
        return execute(new Callable<Comment>() {
            @Override public Comment call() throws SQLException {
                final Comment comment = getCommentDao().queryForId(commentId);
                return comment;
            }
        });
    }

    @Override public Observable<Comment> createOrUpdate(final Comment comment) {
        return execute(new Callable<Comment>() {
            @Override public Comment call() throws SQLException {
                // Matching goes by client message id, not by the comment's own id, so a locally
                // created comment and its server copy share one row.
                createOrUpdateCommentByClientMessageId(comment);
                return comment;
            }
        });
    }

    @Override public Observable<List<Comment>> createOrUpdateComments(final List<Comment> comments) {
        // Uses executeBatch since a whole page of comments is written at once; each comment is
        // matched on its own through createOrUpdateCommentByClientMessageId.
        return executeBatch(new Callable<List<Comment>>() {
            @Override public List<Comment> call() throws SQLException {
                for (Comment comment : comments) {
                    createOrUpdateCommentByClientMessageId(comment);
                }

                return comments;
            }
        });
    }

    /**
     * Copies the stored row's id into the incoming object before updating, so the update targets
     * the existing row and the caller's comment carries that id afterwards; e.g. a stored row with
     * id 42 and the same client message id turns the incoming comment's id into 42.
     */
    private Comment createOrUpdateCommentByClientMessageId(Comment comment) throws SQLException {
        Comment oldComment = findComment(comment);
        if (oldComment == null) {
            getCommentDao().create(comment);
        } else {
            comment.id = oldComment.id;
            getCommentDao().update(comment);
        }
        return comment;
    }

    /**
     * Finds a comment with the same client message id; when the new comment has a server message
     * id, the stored row must either have that message id or none yet.
     */
    private Comment findComment(Comment newComment) throws SQLException {
        Where<Comment, Long> where = getCommentDao().queryBuilder().where().eq("client_message_id", newComment.clientMessageId);
        // where.or with two clauses makes one OR clause, and and(2) then joins it with the
        // client_message_id test, giving client_message_id = ? AND (message_id = ? OR message_id
        // IS NULL).
        if (newComment.messageId != null) {
            where = where.or(where.eq("message_id", newComment.messageId), where.isNull("message_id"))
                    .and(2);
        }
        // queryForFirst returns null when nothing matches, which callers treat as no stored
        // comment.
        return where.queryForFirst();
    }

    /**
     * Only the status column's value is copied onto the stored row before the full update; if no
     * row matches, the passed comment is returned and nothing is written.
     */
    @Override public Observable<Comment> updateStatus(final Comment comment) {
        return execute(new Callable<Comment>() {
            @Override public Comment call() throws SQLException {
                Comment updatedComment = findComment(comment);
                if (updatedComment != null) {
                    updatedComment.status = comment.status;
                    getCommentDao().update(updatedComment);
                } else updatedComment = comment;
                return updatedComment;
            }
        });
    }

    /**
     * Reads the highest stored page for the post by sorting page descending and taking the first
     * row, and answers 1 when the post has no stored comments.
     */
    @Override public Observable<Long> queryLastCommentsPageNumber(final UUID postId) {
        return execute(new Callable<Long>() {
            @Override public Long call() throws SQLException {
                Comment result = getCommentDao().queryBuilder().orderBy("page", false)
                        .where().eq("post_id", postId).queryForFirst();
                return result != null ? result.page : 1;
            }
        });
    }

    /**
     * Newest first by created_at; comments sharing a timestamp are ordered by message_id
     * descending so the order stays stable between calls.
     */
    @Override public Observable<List<Comment>> queryCommentsPage(final long page, final UUID postId) {
        return execute(new Callable<List<Comment>>() {
            @Override public List<Comment> call() throws SQLException {
                return getCommentDao().queryBuilder()
                        .orderBy("created_at", false).orderBy("message_id", false)
                        .where().eq("page", page).and().eq("post_id", postId).query();
            }
        });
    }

    @Override public Observable<Void> deleteComment(final long commentId) {
        return execute(new Callable<Void>() {
            @Override public Void call() throws Exception {
                getCommentDao().deleteById(commentId);
                return null;
            }
        });
    }

    /**
     * An existing user is updated column by column, so columns not listed here, such as lastUsed,
     * keep their stored values.
     */
    @Override public Observable<User> createOrUpdate(final User user) {
        return execute(new Callable<User>() {
            @Override public User call() throws SQLException {
                User oldUser = null;
                // A user without an id skips the lookup and is always inserted.
                if (user.id != null) {
                    oldUser = getUserDao().queryForId(user.id);
                }
                if (oldUser == null) {
                    getUserDao().create(user);
                } else {
                    UpdateBuilder<User, UUID> stmt = getUserDao().updateBuilder();
                    stmt.where().eq("_id", user.id);
                    // Each value is wrapped in a SelectArg so it is sent as a bound parameter
                    // instead of being written into the SQL text.
                    stmt.updateColumnValue("screenName", new SelectArg(user.screenName));
                    stmt.updateColumnValue("username", new SelectArg(user.username));
                    stmt.updateColumnValue("website", new SelectArg(user.website));
                    stmt.updateColumnValue("aboutMe", new SelectArg(user.aboutMe));
                    stmt.updateColumnValue("email", new SelectArg(user.email));
                    stmt.updateColumnValue("countryCode", new SelectArg(user.countryCode));
                    stmt.updateColumnValue("gender", new SelectArg(user.gender));
                    // A null phone leaves the stored number as it is, so a partial user object
                    // does not erase a known phone.
                    if (user.phone != null) {
                        stmt.updateColumnValue("phone", new SelectArg(user.phone));
                    }
                    stmt.updateColumnValue("isVerified", new SelectArg(user.isVerified));
                    stmt.updateColumnValue("friendshipStatus", new SelectArg(user.friendshipStatus));
                    stmt.updateColumnValue("isProfilePublic", new SelectArg(user.isProfilePublic));
                    stmt.updateColumnValue("profileImageUri", new SelectArg(user.profileImageUri));
                    stmt.updateColumnValue("friendListVisibility", new SelectArg(user.friendListVisibility));
                    // A count of 0 is treated as not provided and never overwrites the stored
                    // count; e.g. a stored 12 stays 12 when the incoming user has 0.
                    if (user.friendsCount != 0) {
                        stmt.updateColumnValue("friendsCount", new SelectArg(user.friendsCount));
                    }
                    stmt.update();
                }
                return user;
            }
        });
    }

    @Override public Observable<User> create(final User user) {
        return execute(new Callable<User>() {
            @Override public User call() throws SQLException {
                // Plain create, so an id already in the table makes the DAO throw; createOrUpdate
                // is the variant for that case.
                getUserDao().create(user);
                return user;
            }
        });
    }

    /**
     * Replaces the cached window of a friend's posts that this page covers; page items are
     * expected newest first, as queryFriendPostsPage returns them, so the last item is the oldest.
     */
    @Override public Observable<PagedItems<Post>> updateUserPostsPage(final PagedItems<Post> page,
            final UUID userId,
            final Post lastPost) {
        return executeBatch(new Callable<PagedItems<Post>>() {
            @Override public PagedItems<Post> call() throws SQLException {
                // An empty page returns at once without deleting anything, since there is no
                // oldest post to bound the window.
                if (page.items.size() == 0) return page;
                Post newPost = page.items.get(page.items.size() - 1);
                // First page: every cached post for this friend from the page's oldest post onward
                // is deleted, dropping posts that the server no longer lists.
                if (lastPost == null) {
                    DeleteBuilder<Post, UUID> stmt = getPostDao().deleteBuilder();
                    stmt.where().eq("friend_id", userId).and().ge("created", newPost.created);
                    stmt.delete();
                } else {
                    DeleteBuilder<Post, UUID> stmt = getPostDao().deleteBuilder();
                    stmt.where().eq("friend_id", userId).and().lt("created", lastPost.created).and()
                            .ge("created", newPost.created);
                    stmt.delete();
                }

                for (Post post : page.items) {
                    post.updatedAt = new Date();
                    // A missing owner is inserted, but an existing owner row is left as it is;
                    // createOrUpdatePosts is the method that refreshes owner names and images.
                    User oldUser = getUserDao().queryForId(post.owner.id);
                    if (oldUser == null) getUserDao().create(post.owner);
                    // The post is written before its media rows, all inside one batch call.
                    getPostDao().createOrUpdate(post);
                    getMediaDao().createOrUpdate(post.media);
                    getMediaDao().createOrUpdate(post.overlay);
                    getMediaDao().createOrUpdate(post.thumb);
                }

                return page;
            }
        });
    }

    /**
     * Same windowed replace as updateUserPostsPage, but keyed on group_id; items are expected
     * newest first, so the last item bounds the window.
     */
    @Override public Observable<PagedItems<Post>> updateGroupPostsPage(final PagedItems<Post> page,
            final UUID groupId,
            final Post lastPost) {
        return executeBatch(new Callable<PagedItems<Post>>() {
            @Override public PagedItems<Post> call() throws SQLException {
                if (page.items.size() == 0) return page;
                Post newPost = page.items.get(page.items.size() - 1);
                // First page deletes the group's cached posts from the oldest item onward; a later
                // page deletes only those older than lastPost and not older than this page's
                // oldest item.
                if (lastPost == null) {
                    DeleteBuilder<Post, UUID> stmt = getPostDao().deleteBuilder();
                    stmt.where().eq("group_id", groupId).and().ge("created", newPost.created);
                    stmt.delete();
                } else {
                    DeleteBuilder<Post, UUID> stmt = getPostDao().deleteBuilder();
                    stmt.where().eq("group_id", groupId).and().lt("created", lastPost.created).and()
                            .ge("created", newPost.created);
                    stmt.delete();
                }

                for (Post post : page.items) {
                    post.updatedAt = new Date();

                    // Owners are only inserted when absent; stored owners are not refreshed here.
                    User oldUser = getUserDao().queryForId(post.owner.id);
                    if (oldUser == null) getUserDao().create(post.owner);
                    getPostDao().createOrUpdate(post);
                    getMediaDao().createOrUpdate(post.media);
                    getMediaDao().createOrUpdate(post.overlay);
                    getMediaDao().createOrUpdate(post.thumb);
                }

                return page;
            }
        });
    }

    /**
     * Unlike the page methods, this refreshes an existing owner's profile image, screen name and
     * username from the post before writing it.
     */
    @Override public Observable<List<Post>> createOrUpdatePosts(final List<Post> posts) {
        return executeBatch(new Callable<List<Post>>() {
            @Override public List<Post> call() throws SQLException {
                for (Post post : posts) {
                    // Every written post gets the current time as updatedAt, so the cached copy
                    // records when it was last synced.
                    post.updatedAt = new Date();

                    User oldUser = getUserDao().queryForId(post.owner.id);
                    if (oldUser == null) {
                        getUserDao().create(post.owner);
                    } else {
                        oldUser.profileImageUri = post.owner.profileImageUri;
                        oldUser.screenName = post.owner.screenName;
                        oldUser.username = post.owner.username;
                        getUserDao().update(oldUser);
                    }

                    // Media rows are upserted after the post, one call each for media, overlay and
                    // thumb.
                    getPostDao().createOrUpdate(post);
                    getMediaDao().createOrUpdate(post.media);
                    getMediaDao().createOrUpdate(post.overlay);
                    getMediaDao().createOrUpdate(post.thumb);
                }

                return posts;
            }
        });
    }

    /**
     * Updates only the status column of the post with this id; no row changes if the id is not
     * stored.
     */
    @Override public Observable<Void> updatePostStatus(final UUID postId, final int status) {
        return execute(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                UpdateBuilder<Post, UUID> stmt = getPostDao().updateBuilder();
                stmt.updateColumnValue("status", status);
                Where<Post, UUID> where = getPostDao().queryBuilder().where().eq("_id", postId);
                stmt.setWhere(where);
                stmt.update();
                return null;
            }
        });
    }

    /**
     * Returns the stored post untouched when one exists, so fields on the incoming object are not
     * merged into it.
     */
    @Override public Observable<Post> createPostIfNeeded(final Post post) {
        return execute(new Callable<Post>() {
            @Override public Post call() throws SQLException {
                Post dbPost = getPostDao().queryForId(post.id);
                if (dbPost == null) {
                    post.updatedAt = new Date();

                    // Only a new post gets its media, overlay and thumb written.
                    getPostDao().create(post);
                    getMediaDao().createOrUpdate(post.media);
                    getMediaDao().createOrUpdate(post.overlay);
                    getMediaDao().createOrUpdate(post.thumb);
                    return post;
                } else return dbPost;
            }
        });
    }

    /**
     * Existing users get a fixed set of columns plus updated set to now, which keeps them out of
     * unfriendOlder's cutoff; new users get updatedAt set on the object before the insert.
     */
    @Override public Observable<List<User>> createOrUpdateUsers(final List<User> users) {
        return executeBatch(new Callable<List<User>>() {
            @Override public List<User> call() throws SQLException {
                for (User user : users) {
                    if (getUserDao().idExists(user.id)) {
                        UpdateBuilder<User, UUID> stmt = getUserDao().updateBuilder();
                        Where<User, UUID> where = getUserDao().queryBuilder().where().eq("_id", user.id);
                        stmt.setWhere(where);

                        // Columns outside this list, such as phone or lastUsed, keep their stored
                        // values on update.
                        stmt.updateColumnValue("username", new SelectArg(user.username));
                        stmt.updateColumnValue("email", new SelectArg(user.email));
                        stmt.updateColumnValue("profileImageUri", new SelectArg(user.profileImageUri));
                        stmt.updateColumnValue("screenName", new SelectArg(user.screenName));
                        stmt.updateColumnValue("friendshipStatus", new SelectArg(user.friendshipStatus));
                        stmt.updateColumnValue("isProfilePublic", new SelectArg(user.isProfilePublic));
                        stmt.updateColumnValue("updated", new Date());
                        stmt.update();
                    } else {
                        user.updatedAt = new Date();
                        getUserDao().create(user);
                    }
                }

                return users;
            }
        });
    }

    /**
     * Unlike the other methods, the writes run at call time on the calling thread instead of
     * inside a Callable, and the returned Observable is empty whether or not they succeeded.
     */
    @Override public Observable<Void> createOrUpdateGroupUsers(
            final Group group,
            final List<User> users) {
        try {
            for (User user : users) {
                user.updatedAt = new Date();
                // Existing users have only screenName rewritten; updatedAt set above only reaches
                // the database when the user is new.
                if (getUserDao().idExists(user.id)) {
                    UpdateBuilder<User, UUID> stmt = getUserDao().updateBuilder();
                    stmt.where().eq("_id", user.id);

                    stmt.updateColumnValue("screenName", new SelectArg(user.screenName));
                    stmt.update();
                } else getUserDao().create(user);

                // One join row per group and user pair; existing pairs are skipped.
                if (getGroupUserDao().queryBuilder()
                        .where().eq("group_id", group.id).and().eq("user_id", user.id).countOf() == 0) {
                    getGroupUserDao().create(new GroupUser(group, user));
                }
            }
        } catch (SQLException e) {
            // A failure is only printed, so users already handled before the failing one stay
            // written.
            e.printStackTrace();
        }
        return Observable.empty();
    }

    /**
     * An empty or null name leaves the stored name unchanged but still moves updated to now; e.g.
     * updateGroupName(id, "") only refreshes the timestamp. Nothing happens if the group id is
     * unknown.
     */
    @Override public Observable<Void> updateGroupName(final UUID groupId, final String displayName) {
        return executeBatch(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                if (getGroupDao().idExists(groupId)) {
                    UpdateBuilder<Group, UUID> stmt = getGroupDao().updateBuilder();
                    Where<Group, UUID> where = getGroupDao().queryBuilder().where().eq("_id", groupId);
                    stmt.setWhere(where);

                    if (!TextUtils.isEmpty(displayName)) {
                        stmt.updateColumnValue("displayName", new SelectArg(displayName));
                    }
                    stmt.updateColumnValue("updated", new Date());
                    stmt.update();
                }

                return null;
            }
        });
    }

    /**
     * Writes the given number and refreshes updated for a stored user; an unknown id changes
     * nothing.
     */
    @Override public Observable<Void> updateUserPhone(final UUID userId, final String phoneNumber) {
        return executeBatch(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                if (getUserDao().idExists(userId)) {
                    UpdateBuilder<User, UUID> stmt = getUserDao().updateBuilder();
                    Where<User, UUID> where = getUserDao().queryBuilder().where().eq("_id", userId);
                    stmt.setWhere(where);
                    stmt.updateColumnValue("phone", new SelectArg(phoneNumber));

                    stmt.updateColumnValue("updated", new Date());
                    stmt.update();
                }

                return null;
            }
        });
    }

    /**
     * Full sync of each group: its row is upserted, its members are upserted, and join rows for
     * users not in group.members are deleted.
     */
    @Override public Observable<List<Group>> createOrUpdateGroups(final List<Group> groups) {
        return executeBatch(new Callable<List<Group>>() {
            @Override public List<Group> call() throws SQLException {
                for (Group group : groups) {
                    if (getGroupDao().idExists(group.id)) {
                        UpdateBuilder<Group, UUID> stmt = getGroupDao().updateBuilder();
                        Where<Group, UUID> where = getGroupDao().queryBuilder().where().eq("_id", group.id);
                        stmt.setWhere(where);

                        // An empty display name keeps the stored one, while updated and
                        // unseenCount are always overwritten.
                        if (!TextUtils.isEmpty(group.displayName)) {
                            stmt.updateColumnValue("displayName", new SelectArg(group.displayName));
                        }
                        stmt.updateColumnValue("updated", new Date());
                        stmt.updateColumnValue("unseenCount", group.unseenCount);
                        stmt.update();
                    } else getGroupDao().create(group);

                    // Collects the ids of the incoming members so the join rows of users who left
                    // can be removed after the loop.
                    List<UUID> members = new ArrayList<UUID>();
                    for (User user : group.members) {
                        user.updatedAt = new Date();
                        members.add(user.id);
                        // Existing member rows get only their screen name refreshed; other user
                        // columns are left as stored.
                        if (getUserDao().idExists(user.id)) {
                            UpdateBuilder<User, UUID> stmt = getUserDao().updateBuilder();
                            stmt.where().eq("_id", user.id);
                            stmt.updateColumnValue("screenName", new SelectArg(user.screenName));
                            stmt.update();
                        } else {
                            getUserDao().create(user);
                        }

                        if (getGroupUserDao().queryBuilder()
                                .where().eq("group_id", group.id).and().eq("user_id", user.id).countOf() == 0) {
                            getGroupUserDao().create(new GroupUser(group, user));
                        }
                    }

                    // Deletes this group's join rows whose user is not among the incoming members;
                    // e.g. stored members A, B, C with incoming A, C removes only the row for B.
                    DeleteBuilder<GroupUser, Long> stmt = getGroupUserDao().deleteBuilder();
                    stmt.where().eq("group_id", group.id).and().notIn("user_id", members);
                    stmt.delete();
                }

                return groups;
            }
        });
    }

    /**
     * Replaces the whole catalogue: both tables are emptied before the new packs and icons are
     * inserted.
     */
    @Override public Observable<List<IconPack>> createIconPacks(final List<IconPack> iconPacks) {
        return executeBatch(new Callable<List<IconPack>>() {
            @Override public List<IconPack> call() throws SQLException {
                getIconPackDao().deleteBuilder().delete();
                getIconDao().deleteBuilder().delete();
                for (IconPack iconPack : iconPacks) {
                    getIconPackDao().createIfNotExists(iconPack);
                    for (Icon icon : iconPack.icons) {
                        // Stamps each icon with its pack's id so queryIconPacks can gather the
                        // icons again by the icon_pack column.
                        icon.iconPack = iconPack.id;
                        getIconDao().createIfNotExists(icon);
                    }
                }
                return iconPacks;
            }
        });
    }

    /**
     * Loads all packs, then runs one icon query per pack to fill its icons list.
     */
    @Override public Observable<List<IconPack>> queryIconPacks() {
        return executeBatch(new Callable<List<IconPack>>() {
            @Override public List<IconPack> call() throws SQLException {
                List<IconPack> iconPacks = getIconPackDao().queryForAll();
                for (IconPack iconPack : iconPacks) {
                    iconPack.icons = getIconDao().queryBuilder().where().eq("icon_pack", iconPack.id).query();
                }
                return iconPacks;
            }
        });
    }

    @Override public Observable<List<Font>> createFonts(final List<Font> fonts) {
        return executeBatch(new Callable<List<Font>>() {
            @Override public List<Font> call() throws SQLException {
                // Empties the font table first, so the stored fonts afterwards are exactly this
                // list.
                getFontDao().deleteBuilder().delete();
                for (Font font : fonts) {
                    getFontDao().createIfNotExists(font);
                }
                return fonts;
            }
        });
    }

    @Override public Observable<List<Font>> queryFonts() {
        return execute(new Callable<List<Font>>() {
            @Override public List<Font> call() throws SQLException {
                return getFontDao().queryForAll();
            }
        });
    }

    @Override public Observable<User> queryUser(final UUID userId) {
        return execute(new Callable<User>() {
            @Override public User call() throws SQLException {
                return getUserDao().queryForId(userId);
            }
        });
    }

    /**
     * Returns the first user with that username, or null when none matches.
     */
    @Override public Observable<User> queryUser(final String username) {
        return execute(new Callable<User>() {
            @Override public User call() throws SQLException {
                List<User> users = getUserDao().queryForEq("username", username);
                return users.size() > 0 ? users.get(0) : null;
            }
        });
    }

    /**
     * Returns only the users found; ids with no stored row are silently missing from the result.
     */
    @Override public Observable<List<User>> queryUsers(final List<UUID> usersIds) {
        return execute(new Callable<List<User>>() {
            @Override public List<User> call() throws SQLException {
                return getUserDao().queryBuilder().where().in("_id", usersIds).query();
            }
        });
    }

    /**
     * Friends are users with friendshipStatus 3, sorted by screen name or, when that is null, by
     * username, using the device locale's collation.
     */
    @Override public Observable<List<User>> queryFriends() {
        return execute(new Callable<List<User>>() {
            @Override public List<User> call() throws SQLException {
                return getUserDao().queryBuilder()
                        .orderByRaw("IFNULL(screenName, username) COLLATE LOCALIZED ASC")
                        .where().eq("friendshipStatus", 3)
                        .query();
            }
        });
    }

    @Override public Observable<Group> queryUserGroup(final UUID groupId) {
        return execute(new Callable<Group>() {
            @Override public Group call() throws SQLException {
                return getGroupDao().queryForId(groupId);
            }
        });
    }

    /**
     * Groups containing the user, most recently used first, each with its members loaded minus the
     * user itself.
     */
    @Override public Observable<List<Group>> queryUserGroups(final UUID userId) {
        return execute(new Callable<List<Group>>() {
            @Override public List<Group> call() throws SQLException {
                PreparedQuery<Group> userGroupsQuery = makeGroupForUserQuery();
                userGroupsQuery.setArgumentHolderValue(0, userId);
                List<Group> groups = getGroupDao().query(userGroupsQuery);

                for (Group group : groups) {
                    // A fresh prepared query is built per group and its single placeholder, index
                    // 0, is set to the group's id.
                    PreparedQuery<User> groupUsersQuery = makeUserForGroupQuery();
                    groupUsersQuery.setArgumentHolderValue(0, group.id);
                    group.members = getUserDao().query(groupUsersQuery);

                    // Removes only the first member with the user's id and stops, so the loop does
                    // not continue over a list that just shrank.
                    for (int i = 0; i < group.members.size(); i++) {
                        User user = group.members.get(i);
                        if (user.id.equals(userId)) {
                            group.members.remove(user);
                            break;
                        }
                    }
                }

                return groups;
            }
        });
    }

    /**
     * Prepares groups whose _id is in the subquery of group ids joined to one user, ordered by
     * lastUsed descending; the SelectArg is the placeholder callers fill at index 0 with the user
     * id.
     */
    private PreparedQuery<Group> makeGroupForUserQuery() throws SQLException {
        QueryBuilder<GroupUser, Long> subQueryBuilder = getGroupUserDao().queryBuilder();
        subQueryBuilder.selectColumns("group_id");
        SelectArg postSelectArg = new SelectArg();
        subQueryBuilder.where().eq("user_id", postSelectArg);
        QueryBuilder<Group, UUID> groupQueryBuilder = getGroupDao().queryBuilder();
        groupQueryBuilder.orderBy("lastUsed", false).where().in("_id", subQueryBuilder);
        return groupQueryBuilder.prepare();
    }

    /**
     * Prepares users whose _id is in the subquery of user ids joined to one group; callers fill
     * the placeholder at index 0 with the group id.
     */
    private PreparedQuery<User> makeUserForGroupQuery() throws SQLException {
        QueryBuilder<GroupUser, Long> subQueryBuilder = getGroupUserDao().queryBuilder();
        subQueryBuilder.selectColumns("user_id");
        SelectArg postSelectArg = new SelectArg();
        subQueryBuilder.where().eq("group_id", postSelectArg);
        QueryBuilder<User, UUID> groupQueryBuilder = getUserDao().queryBuilder();
        groupQueryBuilder.where().in("_id", subQueryBuilder);
        return groupQueryBuilder.prepare();
    }

    /**
     * Unlike queryUserGroups, the returned members are not filtered, so they include every user
     * joined to the group.
     */
    @Override public Observable<List<User>> queryGroupUsers(final UUID groupId) {
        return execute(new Callable<List<User>>() {
            @Override public List<User> call() throws SQLException {
                PreparedQuery<User> query = makeUserForGroupQuery();
                query.setArgumentHolderValue(0, groupId);

                return getUserDao().query(query);
            }
        });
    }

    /**
     * Counts join rows across all listed groups, so a user in two of them counts twice; e.g.
     * groups with 3 and 2 members sharing one user give 5.
     */
    @Override public Observable<Long> getMembersCount(final List<UUID> groupsId) {
        return execute(new Callable<Long>() {
            @Override public Long call() throws SQLException {
                QueryBuilder<GroupUser, Long> builder = getGroupUserDao().queryBuilder();
                builder.where().in("group_id", groupsId);
                return builder.countOf();
            }
        });
    }

    /**
     * Stamps lastUsed with now for the listed groups, which moves them up in queryUserGroups and
     * queryRecent.
     */
    @Override public Observable<Void> updateGroupsUsageTime(final List<UUID> groupsId) {
        return execute(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                UpdateBuilder<Group, UUID> stmt = getGroupDao().updateBuilder();
                stmt.updateColumnValue("lastUsed", new Date());
                stmt.where().in("_id", groupsId);
                stmt.update();
                return null;
            }
        });
    }

    /**
     * Stamps lastUsed with now for the listed users, which is the ordering column queryRecent
     * reads.
     */
    @Override public Observable<Void> updateUsersUsageTime(final List<UUID> usersId) {
        return execute(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                UpdateBuilder<User, UUID> stmt = getUserDao().updateBuilder();
                stmt.updateColumnValue("lastUsed", new Date());
                stmt.where().in("_id", usersId);
                stmt.update();
                return null;
            }
        });
    }

    /**
     * Takes the first limit rows by ascending order column; for group entries the members are
     * loaded and the requesting user is removed from them.
     */
    @Override public Observable<List<TopFriend>> queryTopFriends(final UUID userId, final long limit) {
        return execute(new Callable<List<TopFriend>>() {
            @Override public List<TopFriend> call() throws SQLException {
                List<TopFriend> topFriends = getTopFriendDao().queryBuilder()
                        .limit(limit)
                        .orderBy("order", true)
                        .query();

                for (TopFriend topFriend : topFriends) {
                    if (topFriend.group != null) {
                        PreparedQuery<User> query = makeUserForGroupQuery();
                        query.setArgumentHolderValue(0, topFriend.group.id);
                        topFriend.group.members = getUserDao().query(query);

                        // Only the first matching member is removed, then the loop stops.
                        for (int i = 0; i < topFriend.group.members.size(); i++) {
                            User user = topFriend.group.members.get(i);
                            if (user.id.equals(userId)) {
                                topFriend.group.members.remove(user);
                                break;
                            }
                        }
                    }
                }
                return topFriends;
            }
        });
    }

    /**
     * Replaces the whole top-friend list: all rows are deleted, then each entry is inserted in the
     * given order.
     */
    @Override public Observable<List<TopFriend>> updateTopFriends(final List<TopFriend> topFriends) {
        return executeBatch(new Callable<List<TopFriend>>() {
            @Override public List<TopFriend> call() throws SQLException {
                getTopFriendDao().deleteBuilder().delete();
                for (TopFriend topFriend : topFriends) {
                    getTopFriendDao().create(topFriend);
                }

                return topFriends;
            }
        });
    }

    /**
     * Writes the new status to the database only; the returned User object keeps its old
     * friendshipStatus.
     */
    @Override public Observable<User> setUserFriendshipStatus(final User user, final int friendshipStatus) {
        return execute(new Callable<User>() {
            @Override public User call() throws Exception {
                UpdateBuilder<User, UUID> stmt = getUserDao().updateBuilder();
                stmt.where().eq("_id", user.id);

                stmt.updateColumnValue("friendshipStatus", friendshipStatus);
                stmt.update();
                return user;
            }
        });
    }

    /**
     * The id may name either a user or a group, so rows matching it in either column are deleted;
     * the Observable always emits null.
     */
    @Override public Observable<User> deleteTopFriend(final UUID userOrGroupId) {
        return execute(new Callable<User>() {
            @Override public User call() throws Exception {
                DeleteBuilder<TopFriend, Long> deleteBuilder = getTopFriendDao().deleteBuilder();
                deleteBuilder.where().eq("user_id", userOrGroupId).or().eq("group_id", userOrGroupId).prepare();

                getTopFriendDao().delete(deleteBuilder.prepare());

                return null;
            }
        });
    }

    @Override public Observable<List<User>> querySearch(final String query) {
        return execute(new Callable<List<User>>() {
            @Override public List<User> call() throws SQLException {
                // A null query yields an empty list without touching the database.
                if (query == null) {
                    return new ArrayList<User>();
                }

                // Escapes LIKE wildcards with a backslash so they match literally; e.g. "jo_1"
                // becomes "jo\_1" and the pattern "%jo\_1%", which matches "jo_1" but not "jox1".
                String escapedQuery = query.replace("%", "\\%").replace("_", "\\_");

                String likeQuery = "%".concat(escapedQuery).concat("%");

                // The same two arguments are bound again in the second set of raw clauses, so both
                // sets test the same pattern.
                SelectArg usernameArg = new SelectArg("username", likeQuery);
                SelectArg screenNameArg = new SelectArg("screenName", likeQuery);

                // Each LIKE uses ESCAPE '\' so the backslashes added above take effect, and
                // COLLATE NOCASE to ignore letter case.
                Where<User, UUID> whereFriends = getUserDao().queryBuilder().where()
                        .raw("username LIKE ? ESCAPE '\\' COLLATE NOCASE", usernameArg).or()
                        .raw("screenName LIKE ? ESCAPE '\\' COLLATE NOCASE", screenNameArg).and()
                        .eq("friendshipStatus", 3);
                // raw returns the same Where, so these clauses are appended to the builder that
                // whereFriends already holds; the name tests are combined here with public
                // profiles whose friendshipStatus is 1.
                Where<User, UUID> wherePublics = whereFriends.raw("username LIKE ? ESCAPE '\\' COLLATE NOCASE", usernameArg).or()
                        .raw("screenName LIKE ? ESCAPE '\\' COLLATE NOCASE", screenNameArg).and()
                        .eq("isProfilePublic", true).and().eq("friendshipStatus", 1);

                Where<User, UUID> where = whereFriends.or(whereFriends, wherePublics);

                return where.query();
            }
        });
    }

    /**
     * Builds the recent list of users and groups: conversations with unseen posts come first, then
     * recently used ones fill up to recentCount, and the mix is sorted by each entity's lastUsed.
     */
    @Override public Observable<List<Object>> queryRecent(final UUID userId, final int recentCount) {
        return execute(new Callable<List<Object>>() {
            @Override public List<Object> call() throws SQLException {
                final List<Object> result = new ArrayList<Object>();
                final Set<String> usersAdded = new HashSet<String>();

                // Rows come back as string arrays: _id, type ('1' for a user, '2' for a group), a
                // placeholder lastUsed and the unseen count, ordered by count descending.
                String unseenQuery = "SELECT * FROM( "
                        + "select conversation_id as _id, '1' as type, datetime('now') as lastUsed, count(*) as unseen_count"
                        + " from `unseenpost` join `user` on conversation_id = _id group by conversation_id"
                        + " UNION select conversation_id as _id, '2' as type, datetime('now') as lastUsed, count(*) as unseen_count"
                        + " from `unseenpost` join `group` on conversation_id = _id group by conversation_id"
                        + " ) ORDER BY unseen_count DESC ";
                GenericRawResults<String[]> unseenResultsQuery = getUserDao().queryRaw(unseenQuery);
                // Results are read fully before close, since the raw result set cannot be read
                // once closed.
                final List<String[]> unseenResults = unseenResultsQuery.getResults();
                unseenResultsQuery.close();
                // Every unseen conversation is added with no limit, so seven unseen conversations
                // give seven entries even when recentCount is 5.
                for (String[] res : unseenResults) {
                    getConversation(result, usersAdded, res);
                }

                String query = "SELECT * FROM( "
                        + "SELECT _id, '1' as 'type', lastUsed, 0 as unseen_count"
                        + " FROM `user` WHERE friendshipStatus = 3 AND lastUsed NOT NULL"
                        + " UNION SELECT _id, '2' as 'type', lastUsed, 0 as unseen_count FROM `group` WHERE lastUsed NOT NULL"
                        + " ) ORDER BY lastUsed DESC LIMIT " + recentCount + " ";
                final GenericRawResults<String[]> recentResultsQuery = getUserDao().queryRaw(query);
                final List<String[]> recentResults = recentResultsQuery.getResults();
                recentResultsQuery.close();

                int i = 0;
                // Stops when the list reaches recentCount or the rows run out; e.g. with
                // recentCount 5 and two unseen conversations, three more are added, and a row
                // whose id is already present is skipped without counting.
                while (result.size() < recentCount && recentResults.size() > i) {
                    getConversation(result, usersAdded, recentResults.get(i));
                    i++;
                }

                // most recently used first
                Collections.sort(result, new Comparator<Object>() {
                    // rhs before lhs gives descending order, so the most recently used entity
                    // comes first.
                    @Override public int compare(Object lhs, Object rhs) {
                        return getLastUsed(rhs).compareTo(getLastUsed(lhs));
                    }

                    @NonNull private Date getLastUsed(Object userOrGroup) {
                        Date date = null;
                        if (userOrGroup instanceof User) {
                            date = ((User) userOrGroup).lastUsed;
                        } else if (userOrGroup instanceof Group) {
                            date = ((Group) userOrGroup).lastUsed;
                        }
                        // A missing lastUsed counts as the epoch, so such entities sort after all
                        // dated ones.
                        if (date == null) date = new Date(0);
                        return date;
                    }
                });

                return result;
            }

            // res[0] is the id and res[1] the type; ids already added are skipped so a
            // conversation listed by both queries appears once.
            private void getConversation(final List<Object> result, final Set<String> usersAdded, final String[] res) throws SQLException {
                final UUID userOrGroupID = UUID.fromString(res[0]);
                if (!usersAdded.contains(res[0])) {
                    usersAdded.add(userOrGroupID.toString());
                    // Any type other than '1' is loaded as a group with its members, dropping the
                    // current user from them.
                    if (!res[1].equals("1")) {
                        Group group = getGroupDao().queryForId(userOrGroupID);
                        PreparedQuery<User> query = makeUserForGroupQuery();
                        query.setArgumentHolderValue(0, group.id);
                        group.members = getUserDao().query(query);

                        for (int i = 0; i < group.members.size(); i++) {
                            User user = group.members.get(i);
                            if (user.id.equals(userId)) {
                                group.members.remove(user);
                                break;
                            }
                        }
                        result.add(group);
                    } else {
                        result.add(getUserDao().queryForId(userOrGroupID));
                    }
                }
            }
        });
    }

    /**
     * Upserts by the notification's id.
     */
    @Override public Observable<Notification> createOrUpdate(final Notification notification) {
        return execute(new Callable<Notification>() {
            @Override public Notification call() throws SQLException {
                getNotificationDao().createOrUpdate(notification);
                return notification;
            }
        });
    }

    /**
     * Deletes by _id and returns the number of rows removed.
     */
    @Override public Observable<Integer> deleteNotification(final UUID notificationId) {
        return execute(new Callable<Integer>() {
            @Override public Integer call() throws SQLException {
                DeleteBuilder<Notification, Long> deleteBuilder = getNotificationDao().deleteBuilder();
                deleteBuilder.where().eq("_id", notificationId);
                return deleteBuilder.delete();
            }
        });
    }

    /**
     * Highest stored notification page, or 1 when there are none.
     */
    @Override public Observable<Long> queryLastNotificationsPage() {
        return execute(new Callable<Long>() {
            @Override public Long call() throws SQLException {
                Notification notification = getNotificationDao().queryBuilder()
                        .orderBy("page", false).queryForFirst();
                return notification != null ? notification.page : 1;
            }
        });
    }

    /**
     * Newest first; each notification gets its author user loaded, and post-related types also get
     * their post and thumbnail.
     */
    @Override public Observable<List<Notification>> queryNotificationsPage(final long page) {
        return executeBatch(new Callable<List<Notification>>() {
            @Override public List<Notification> call() throws SQLException {
                List<Notification> notifications = getNotificationDao().queryBuilder()
                        .orderBy("created", false)
                        .where().eq("page", page).query();
                for (Notification n : notifications) {
                    n.user = getUserDao().queryForId(n.author);
                    // Only these four types point their resource at a post; other types keep post
                    // and thumbnailUrl unset.
                    if (n.type.equals("broadcast_comment")
                            || n.type.equals("broadcast_like")
                            || n.type.equals("broadcasts_name_mention")
                            || n.type.equals("top_friend_broadcast")) {
                        n.post = getPostDao().queryForId(n.resource);
                        // The thumbnail URL is filled only when the post is cached and has a
                        // thumb.
                        if (n.post != null && n.post.thumb != null) {
                            n.thumbnailUrl = n.post.thumb.uri;
                        }
                    }
                }
                return notifications;
            }
        });
    }

    @Override public Observable<List<Notification>> createOrUpdate(final List<Notification> notifications) {
        return executeBatch(new Callable<List<Notification>>() {
            @Override public List<Notification> call() throws SQLException {
                for (Notification notification : notifications) {
                    getNotificationDao().createOrUpdate(notification);
                }
                return notifications;
            }
        });
    }

    /**
     * seen 0 marks notifications not yet shown, the state updateNotificationsSeen moves forward.
     */
    @Override public Observable<Long> queryUnseenNotificationsCount() {
        return execute(new Callable<Long>() {
            @Override public Long call() throws Exception {
                return getNotificationDao().queryBuilder()
                        .where().eq("seen", 0)
                        .countOf();
            }
        });
    }

    /**
     * seen moves through three states, 0 to 1 to 2; e.g. 3 rows at 0 and 2 at 1 end as 3 at 1 and
     * 2 at 2, returning 5.
     */
    @Override public Observable<Integer> updateNotificationsSeen() {
        return execute(new Callable<Integer>() {
            @Override public Integer call() throws SQLException {
                UpdateBuilder<Notification, Long> stmt1 = getNotificationDao().updateBuilder();
                stmt1.where().eq("seen", 1);
                stmt1.updateColumnValue("seen", 2);

                UpdateBuilder<Notification, Long> stmt2 = getNotificationDao().updateBuilder();
                stmt2.where().eq("seen", 0);
                stmt2.updateColumnValue("seen", 1);
                // Java evaluates stmt1 first, so rows at 1 become 2 before rows at 0 become 1; the
                // reverse order would move new rows straight to 2.
                return stmt1.update() + stmt2.update();
            }
        });
    }

    /**
     * Removes every notification stored with this page number.
     */
    @Override public Observable<Void> deleteNotificationsPage(final long page) {
        return execute(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                DeleteBuilder<Notification, Long> topBuilder = getNotificationDao().deleteBuilder();
                topBuilder.where().eq("page", page);
                topBuilder.delete();
                return null;
            }
        });
    }

    /**
     * Friends (status 3) whose updated column is older than date drop to status 0; users refreshed
     * through createOrUpdateUsers have recent updated values and are kept.
     */
    @Override public Observable<Void> unfriendOlder(final Date date) {
        return execute(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                UpdateBuilder<User, UUID> stmt = getUserDao().updateBuilder();
                stmt.where().lt("updated", date).and().eq("friendshipStatus", 3);
                stmt.updateColumnValue("friendshipStatus", 0);
                stmt.update();
                return null;
            }
        });
    }

    /**
     * Top-friend rows pointing at the group are deleted before the group row itself.
     */
    @Override public Observable<Void> deleteGroup(final UUID groupId) {
        return executeBatch(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                DeleteBuilder<TopFriend, Long> topBuilder = getTopFriendDao().deleteBuilder();
                topBuilder.where().eq("group_id", groupId);
                topBuilder.delete();
                DeleteBuilder<Group, UUID> builder = getGroupDao().deleteBuilder();
                builder.where().eq("_id", groupId);
                builder.delete();

                return null;
            }
        });
    }

    /**
     * Removes groups whose updated column predates date; createOrUpdateGroups and updateGroupName
     * move that column forward.
     */
    @Override public Observable<Void> deleteOlderGroups(final Date date) {
        return execute(new Callable<Void>() {
            @Override public Void call() throws SQLException {
                DeleteBuilder<Group, UUID> builder = getGroupDao().deleteBuilder();
                builder.where().lt("updated", date);
                builder.delete();
                return null;
            }
        });
    }

    /**
     * Paging is keyed on creation time: the first page is the newest itemsPerPage posts, and later
     * pages take posts older than lastPost.
     */
    @Override public Observable<List<Post>> queryFriendPostsPage(
            final UUID friendId, final Post lastPost, final long itemsPerPage) {
        return executeBatch(new Callable<List<Post>>() {
            @Override public List<Post> call() throws SQLException {
                if (lastPost == null) {
                    // Only the first page gets unsent posts for this friend put ahead of the
                    // stored ones, so it can hold more than itemsPerPage entries.
                    List<Post> unsentPosts = getUnsentPosts(friendId);
                    List<Post> posts = getPostDao().queryBuilder().orderBy("created", false).limit(itemsPerPage)
                            .where().eq("friend_id", friendId).query();
                    unsentPosts.addAll(posts);
                    return unsentPosts;
                } else {
                    return getPostDao().queryBuilder().orderBy("created", false).limit(itemsPerPage)
                            .where().eq("friend_id", friendId).and().lt("created", lastPost.created).query();
                }
            }
        });
    }

    /**
     * Same paging as queryFriendPostsPage, keyed on group_id.
     */
    @Override public Observable<List<Post>> queryGroupPostsPage(
            final UUID groupId, final Post lastPost, final long itemsPerPage) {
        return executeBatch(new Callable<List<Post>>() {
            @Override public List<Post> call() throws SQLException {
                if (lastPost == null) {
                    List<Post> unsentPosts = getUnsentPosts(groupId);
                    List<Post> posts = getPostDao().queryBuilder().orderBy("created", false).limit(itemsPerPage)
                            .where().eq("group_id", groupId).query();
                    unsentPosts.addAll(posts);
                    return unsentPosts;
                } else {
                    return getPostDao().queryBuilder().orderBy("created", false).limit(itemsPerPage)
                            .where().eq("group_id", groupId).and().lt("created", lastPost.created).query();
                }
            }
        });
    }

    /**
     * Matches posts whose friends or groups text columns contain the id; a UUID string holds only
     * hex digits and hyphens, so it needs no LIKE escaping.
     */
    public List<Post> getUnsentPosts(final UUID listId)
            throws SQLException {
        return getPostDao().queryBuilder().orderBy("created", false)
                .where().like("friends", "%" + listId.toString() + "%")
                .or().like("groups", "%" + listId.toString() + "%")
                .query();
    }

    /**
     * Any post whose status is not 0 counts as unsent, newest first.
     */
    @Override public Observable<List<Post>> getAllUnsentPosts() {
        return execute(new Callable<List<Post>>() {
            @Override public List<Post> call() throws SQLException {
                return getPostDao().queryBuilder().orderBy("created", false)
                        .where().ne("status", 0)
                        .query();
            }
        });
    }

    /**
     * Removes the post together with its comments and the notifications whose resource is this
     * post, in one batch.
     */
    @Override public Observable<Void> delete(final UUID postId) {
        return executeBatch(new Callable<Void>() {
            @Override public Void call() throws Exception {
                DeleteBuilder<Post, UUID> postBuilder = getPostDao().deleteBuilder();
                postBuilder.where().eq("_id", postId);
                postBuilder.delete();

                DeleteBuilder<Comment, Long> commentBuilder = getCommentDao().deleteBuilder();
                commentBuilder.where().eq("post_id", postId);
                commentBuilder.delete();

                DeleteBuilder<Notification, Long> notificationBuilder = getNotificationDao().deleteBuilder();
                notificationBuilder.where().eq("resource", postId);
                notificationBuilder.delete();
                return null;
            }
        });
    }

    @Override public Observable<List<UnseenPost>> queryUnseenPosts() {
        return execute(new Callable<List<UnseenPost>>() {
            @Override public List<UnseenPost> call() throws Exception {
                return getUnseenPostDao().queryForAll();
            }
        });
    }

    /**
     * Deletes the unseen row keyed by this post id and returns the removed count.
     */
    @Override public Observable<Integer> deleteUnseenPost(final UUID postId) {
        return execute(new Callable<Integer>() {
            @Override public Integer call() throws Exception {
                return getUnseenPostDao().deleteById(postId);
            }
        });
    }

    /**
     * Clears every unseen post of one conversation, returning how many rows were removed.
     */
    @Override public Observable<Integer> deleteUnseenConversation(final UUID conversationId) {
        return executeBatch(new Callable<Integer>() {
            @Override public Integer call() throws Exception {
                Dao<UnseenPost, UUID> unseenPostDao = getUnseenPostDao();
                DeleteBuilder<UnseenPost, UUID> deleteBuilder = unseenPostDao.deleteBuilder();
                deleteBuilder.where().eq("conversation_id", conversationId);
                return deleteBuilder.delete();
            }
        });
    }

    /**
     * Rows with last_update at or after lastUpdate are deleted first, then the given rows are
     * upserted; e.g. a cutoff of 10:00 drops the 10:05 and 10:30 rows but keeps 09:50 ones.
     */
    @Override public Observable<List<UnseenPost>> createOrUpdateUnseenPosts(final Date lastUpdate,
            final List<UnseenPost> unseenPosts) {
        return executeBatch(new Callable<List<UnseenPost>>() {
            @Override public List<UnseenPost> call() throws Exception {
                Dao<UnseenPost, UUID> unseenPostDao = getUnseenPostDao();
                DeleteBuilder<UnseenPost, UUID> deleteBuilder = unseenPostDao.deleteBuilder();
                deleteBuilder.where().ge("last_update", lastUpdate);
                deleteBuilder.delete();
                for (UnseenPost unseenPost : unseenPosts) {
                    unseenPostDao.createOrUpdate(unseenPost);
                }
                return unseenPosts;
            }
        });
    }
}
