/*
 * Exercises the app's DatabaseHelper on Robolectric's SQLite through its Observable API, each call
 * blocked to a single value. Every test starts from a cleared database holding only the account
 * user, then writes users, groups, posts or unseen markers and checks what the queries return. The
 * covered rules are recent-conversation ordering, cut-off refreshes for friends and groups,
 * literal-wildcard search, unsent posts leading conversation pages, and replacement of unseen
 * posts. Small factory helpers build the model objects with random UUIDs, and id helpers turn
 * results into comparable lists.
 */
package com.brararen.deeme.tools.database;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.UnseenPost;
import com.brararen.deeme.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import rx.Observable;

import static org.junit.Assert.assertEquals;

/**
 * The app's own DatabaseHelper on Android's SQLite: what the data managers write and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Reassigned before each test, so no test sees another's connection state.
     */
    private DatabaseHelper db;
    /**
     * The account user, with friendship status 0 and no last-used date; it owns every post built
     * by post() and is the member left out of group member lists.
     */
    private final User me = user(0, null);

    @Before
    public void openDatabase() {
        // Clearing and then storing the account user gives every test the same starting rows,
        // whatever order JUnit runs them in.
        db = (DatabaseHelper) ((BaseApplication) RuntimeEnvironment.getApplication()).getMainDatabase();
        get(db.clear());
        get(db.create(me));
    }

    @Test
    public void recentListsUnseenConversationsThenTheLastUsedUpToTheCount() {
        // The users a, b and c are friends (status 3) last used at 1000, at 2000 and never.
        User a = get(db.create(user(3, new Date(1000))));
        User b = get(db.create(user(3, new Date(2000))));
        User c = get(db.create(user(3, null)));
        get(db.create(user(1, new Date(4000))));
        Group g = group(me, a);
        // The group is last used at 3000, between b and the non-friend.
        g.lastUsed = new Date(3000);
        get(db.create(g));
        get(db.createOrUpdateUnseenPosts(new Date(), Arrays.asList(unseen(c.id), unseen(g.id), unseen(g.id))));

        // The cap of 3 limits the result to three conversations even though more qualify.
        List<Object> recent = get(db.queryRecent(me.id, 3));

        assertEquals(Arrays.asList(g.id, b.id, c.id), ids(recent));
        // The group's members come back without the account user, so only a remains.
        assertEquals(Collections.singletonList(a.id), ids(((Group) recent.get(0)).members));
    }

    @Test
    public void aFriendNotRefreshedSinceTheCutOffIsNoLongerAFriend() throws InterruptedException {
        User gone = user(3, null);
        User requested = user(1, null);
        User kept = user(3, null);
        get(db.createOrUpdateUsers(Arrays.asList(gone, requested, kept)));
        // Sleeping 5 ms on each side of the cut-off puts it strictly between the two writes, given
        // the millisecond resolution of Date.
        Thread.sleep(5);
        Date cutOff = new Date();
        Thread.sleep(5);
        get(db.createOrUpdateUsers(Collections.singletonList(kept)));

        get(db.unfriendOlder(cutOff));

        // A friend (status 3) whose row was not rewritten after the cut-off drops to status 0.
        assertEquals(0, get(db.queryUser(gone.id)).friendshipStatus);
        // A pending request (status 1) keeps its status even though it is older than the cut-off.
        assertEquals(1, get(db.queryUser(requested.id)).friendshipStatus);
        // Only the friend written again after the cut-off still counts as a friend.
        assertEquals(Collections.singletonList(kept.id), ids(get(db.queryFriends())));
    }

    @Test
    public void aGroupsRefreshKeepsOnlyTheGroupsAndMembersTheServerStillLists() throws InterruptedException {
        User a = user(3, null);
        User b = user(3, null);
        // The account user is a member of both groups, so both appear in its group list before the
        // refresh.
        Group kept = group(me, a, b);
        Group left = group(me, a);
        get(db.createOrUpdateGroups(Arrays.asList(kept, left)));
        Thread.sleep(5);
        Date refreshStart = new Date();
        Thread.sleep(5);
        // The second write drops b from the kept group, just as a server list without b would.
        kept.members = Arrays.asList(me, a);
        get(db.createOrUpdateGroups(Collections.singletonList(kept)));

        get(db.deleteOlderGroups(refreshStart));

        List<Group> groups = get(db.queryUserGroups(me.id));
        // The group not rewritten after refreshStart is gone, and the kept group loses the member
        // missing from its latest write.
        assertEquals(Collections.singletonList(kept.id), ids(groups));
        assertEquals(Collections.singletonList(a.id), ids(groups.get(0).members));
    }

    @Test
    public void searchFindsFriendsAndPublicStrangersByEitherNameTakingWildcardsLiterally() {
        // The friend matches through its screen name, in a different letter case from the query.
        User friend = user(3, null);
        friend.screenName = "Jo_Ann";
        // The stranger with a public profile matches through its username.
        User publicStranger = user(1, null);
        publicStranger.username = "jo_ann";
        publicStranger.isProfilePublic = true;
        // This stranger also matches the text, but its profile is not public, so it must not be
        // returned.
        User privateStranger = user(1, null);
        privateStranger.username = "jo_ann2";
        User noMatch = user(3, null);
        // "JoXAnn" would match "O_a" if the underscore acted as a LIKE wildcard, so leaving it out
        // shows the underscore is taken literally. The default usernames hold no underscore, so
        // they cannot match either.
        noMatch.screenName = "JoXAnn";
        for (User u : Arrays.asList(friend, publicStranger, privateStranger, noMatch)) {
            get(db.create(u));
        }

        assertEquals(new HashSet<>(Arrays.asList(friend.id, publicStranger.id)), new HashSet<>(ids(get(db.querySearch("O_a")))));
    }

    @Test
    public void unsentPostsLeadTheFirstPageOfEachConversationTheyAreFor() throws Exception {
        User a = get(db.create(user(3, null)));
        User b = get(db.create(user(3, null)));
        UUID group = UUID.randomUUID();
        // Two sent posts to a at 1000 and 500 give a two-page conversation with a page size of 1.
        Post sent = post(0, new Date(1000));
        sent.friend = a.id;
        Post older = post(0, new Date(500));
        older.friend = a.id;
        get(db.createOrUpdatePosts(Arrays.asList(sent, older)));
        // The unsent post is newer than both and goes to a, to b and to a group id that has no
        // stored group row.
        Post unsent = post(Post.STATUS_ERROR, new Date(2000));
        unsent.friends = new ArrayList<>(Arrays.asList(a.id, b.id));
        unsent.groups = new ArrayList<>(Collections.singletonList(group));
        get(db.create(unsent));

        // The first page holds two posts despite the size of 1, because the unsent post comes
        // ahead of the paged sent posts.
        assertEquals(Arrays.asList(unsent.id, sent.id), postIds(get(db.queryFriendPostsPage(a.id, null, 1))));
        // Paging on from the sent post returns only the older one; the unsent post is not repeated
        // on later pages.
        assertEquals(Collections.singletonList(older.id), postIds(get(db.queryFriendPostsPage(a.id, sent, 1))));
        assertEquals(Collections.singletonList(unsent.id), postIds(get(db.queryGroupPostsPage(group, null, 5))));
        // getUnsentPosts returns a plain List, not an Observable, so get() is not used here.
        assertEquals(Collections.singletonList(unsent.id), postIds(db.getUnsentPosts(b.id)));
        Post stored = get(db.getAllUnsentPosts()).get(0);
        // The friend and group id lists survive the write and read unchanged.
        assertEquals(unsent.friends, stored.friends);
        assertEquals(unsent.groups, stored.groups);
    }

    @Test
    public void unseenPostsFromTheLastUpdateOnAreReplacedAndAConversationIsClearedAtOnce() {
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        UnseenPost old = unseen(a, new Date(1000));
        UnseenPost seenElsewhere = unseen(a, new Date(3000));
        get(db.createOrUpdateUnseenPosts(new Date(0), Arrays.asList(old, seenElsewhere)));
        UnseenPost fresh = unseen(b, new Date(4000));

        get(db.createOrUpdateUnseenPosts(new Date(2000), Collections.singletonList(fresh)));
        assertEquals(new HashSet<>(Arrays.asList(old.postId, fresh.postId)), new HashSet<>(unseenIds(get(db.queryUnseenPosts()))));

        // Only the 1000 marker is left in conversation a, so the delete reports one row.
        assertEquals(1, (int) get(db.deleteUnseenConversation(a)));
        assertEquals(Collections.singletonList(fresh.postId), unseenIds(get(db.queryUnseenPosts())));
    }

    /**
     * Blocks until the Observable completes; single() fails if it emits nothing or more than one
     * value.
     */
    private static <T> T get(Observable<T> observable) {
        return observable.toBlocking().single();
    }

    /**
     * Usernames are "u" plus the first eight hex digits of the id, so each is distinct in practice
     * and none contains an underscore.
     */
    private static User user(int friendshipStatus, Date lastUsed) {
        User user = new User();
        user.id = UUID.randomUUID();
        user.username = "u" + user.id.toString().substring(0, 8);
        user.friendshipStatus = friendshipStatus;
        user.lastUsed = lastUsed;
        return user;
    }

    private static Group group(User... members) {
        Group group = new Group();
        group.id = UUID.randomUUID();
        group.members = Arrays.asList(members);
        return group;
    }

    private Post post(int status, Date created) {
        Post post = new Post();
        post.id = UUID.randomUUID();
        post.owner = me;
        post.status = status;
        post.created = created;
        return post;
    }

    /**
     * Stamps the marker with the current time, later than any fixed date the tests pass.
     */
    private static UnseenPost unseen(UUID conversationId) {
        return unseen(conversationId, new Date());
    }

    private static UnseenPost unseen(UUID conversationId, Date lastUpdate) {
        UnseenPost unseen = new UnseenPost();
        unseen.postId = UUID.randomUUID();
        unseen.conversationId = conversationId;
        unseen.lastUpdate = lastUpdate;
        return unseen;
    }

    private static List<UUID> ids(List<?> usersOrGroups) {
        List<UUID> ids = new ArrayList<>();
        for (Object o : usersOrGroups) {
            // Any element that is not a User is cast to Group, so a list of any other type throws
            // ClassCastException.
            ids.add(o instanceof User ? ((User) o).id : ((Group) o).id);
        }
        return ids;
    }

    private static List<UUID> postIds(List<Post> posts) {
        List<UUID> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.id);
        }
        return ids;
    }

    private static List<UUID> unseenIds(List<UnseenPost> unseenPosts) {
        List<UUID> ids = new ArrayList<>();
        for (UnseenPost unseen : unseenPosts) {
            ids.add(unseen.postId);
        }
        return ids;
    }

}
