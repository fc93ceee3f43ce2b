/*
 * Declares the asynchronous database operations offered to the rest of the app for users, groups,
 * posts, comments, icon packs, fonts, notifications, top friends and unseen posts. Every method
 * returns an rx Observable, so no work is tied to the call itself, and results and errors arrive
 * through the subscriber. Methods typed Observable<Void> can emit only null, so they tell callers
 * only about completion or failure. Post paging uses an anchor post and a page size, while comment
 * and notification paging use a page number.
 */
package com.brararen.deeme.tools.database;

import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.IconPack;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.UnseenPost;
import com.brararen.deeme.models.User;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Observable;

public interface IDeemeDatabase {

    /**
     * Callers learn that clearing finished only through onCompleted, since Void carries no data.
     */
    Observable<Void> clear();

    Observable<List<Post>> getAllUnsentPosts();

    Observable<User> create(User user);

    /**
     * Separate from create(Post) and createOrUpdatePost, so callers choose among three write
     * behaviours for posts.
     */
    Observable<Post> createPostIfNeeded(Post post);

    Observable<User> createOrUpdate(User user);

    Observable<User> queryUser(String username);

    Observable<User> queryUser(UUID userId);

    Observable<List<User>> queryUsers(List<UUID> userIds);

    /**
     * Returns a single Long for the given list of user UUIDs rather than the users themselves.
     */
    Observable<Long> getMembersCount(List<UUID> userUUIDs);

    Observable<List<User>> querySearch(final String query);

    Observable<Group> create(Group group);

    Observable<List<Group>> createOrUpdateGroups(List<Group> groups);

    Observable<List<User>> queryGroupUsers(UUID groupId);

    Observable<List<User>> queryFriends();

    /**
     * Pages by passing the last post already held plus the number of posts wanted, instead of a
     * page index.
     */
    Observable<List<Post>> queryGroupPostsPage(UUID groupId, Post lastPost, long postsPerPage);

    Observable<List<Post>> queryFriendPostsPage(UUID friendId, Post lastPost, long postsPerPage);

    /**
     * Takes an existing PagedItems and returns a PagedItems, so callers pass the current page
     * state in and use the emitted value afterwards.
     */
    Observable<PagedItems<Post>> updateUserPostsPage(final PagedItems<Post> page, final UUID friendId, final Post lastPost);

    Observable<User> deleteTopFriend(final UUID contactId);

    Observable<PagedItems<Post>> updateGroupPostsPage(final PagedItems<Post> page, final UUID groupId, final Post lastPost);

    /**
     * Emits a List<Object>, so callers must check each element's type before using it.
     */
    Observable<List<Object>> queryRecent(UUID userId, int limit);

    Observable<Group> queryUserGroup(UUID groupUserId);

    Observable<List<Group>> queryUserGroups(UUID groupUserId);

    Observable<User> setUserFriendshipStatus(final User user, int friendshipStatus);

    Observable<Void> deleteGroup(UUID groupId);

    Observable<Void> updatePostStatus(UUID postId, int status);

    Observable<Post> createOrUpdatePost(Post post);

    Observable<List<Post>> createOrUpdatePosts(List<Post> post);

    Observable<List<User>> createOrUpdateUsers(List<User> postMembers);

    Observable<Comment> createOrUpdate(Comment comment);

    Observable<Comment> updateStatus(Comment comment);

    /**
     * Comment pages are chosen by number and scoped to one post; queryLastCommentsPageNumber gives
     * the upper bound for the same post.
     */
    Observable<List<Comment>> queryCommentsPage(long pageNumber, UUID postId);

    Observable<Comment> queryComment(long commentId);

    Observable<List<Comment>> createOrUpdateComments(List<Comment> comments);

    Observable<List<IconPack>> createIconPacks(List<IconPack> iconPacks);

    Observable<List<Font>> createFonts(List<Font> fonts);

    Observable<List<IconPack>> queryIconPacks();

    Observable<List<Font>> queryFonts();

    /**
     * Pairs with queryNotificationsPage and deleteNotificationsPage, which take the same kind of
     * page number.
     */
    Observable<Long> queryLastNotificationsPage();

    Observable<Long> queryUnseenNotificationsCount();

    Observable<List<Notification>> queryNotificationsPage(long pageNumber);

    Observable<Void> deleteNotificationsPage(long pageNumber);

    Observable<Void> deleteComment(long commentId);

    Observable<Notification> createOrUpdate(final Notification notification);

    Observable<List<Notification>> createOrUpdate(final List<Notification> notifications);

    Observable<Long> queryLastCommentsPageNumber(UUID postId);

    /**
     * Takes the group and its full user list together.
     */
    Observable<Void> createOrUpdateGroupUsers(Group group, List<User> users);

    Observable<Post> queryPost(UUID postId);

    Observable<Post> create(Post post);

    Observable<Void> updateGroupName(UUID groupId, String groupName);

    Observable<Integer> deleteNotification(UUID notificationUUID);

    Observable<Integer> updateNotificationsSeen();

    Observable<Integer> delete(Post post);

    Observable<Void> updateUserPhone(UUID contactId, String phoneNumber);

    Observable<Void> delete(UUID userId);

    /**
     * Takes a Date threshold; deleteOlderGroups and createOrUpdateUnseenPosts also take one.
     */
    Observable<Void> unfriendOlder(Date date);

    Observable<Integer> deleteUnseenConversation(UUID contactId);

    Observable<List<UnseenPost>> createOrUpdateUnseenPosts(Date date, final List<UnseenPost> remotePosts);

    Observable<List<UnseenPost>> queryUnseenPosts();

    Observable<Integer> deleteUnseenPost(UUID postId);

    Observable<Void> deleteOlderGroups(Date date);

    /**
     * updateGroupsUsageTime and updateUsersUsageTime take only ids, not timestamps.
     */
    Observable<Void> updateGroupsUsageTime(List<UUID> groupIds);

    Observable<Void> updateUsersUsageTime(List<UUID> userIds);

    Observable<List<TopFriend>> updateTopFriends(List<TopFriend> topFriends);

    /**
     * The limit is a long here, while queryRecent takes an int.
     */
    Observable<List<TopFriend>> queryTopFriends(UUID friendsOwnerId, long limit);

}
