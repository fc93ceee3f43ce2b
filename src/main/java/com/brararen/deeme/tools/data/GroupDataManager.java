/*
 * Keeps local group records and their member lists in step with the server. When the account is
 * added to a group, one chain saves the group locally and hands it to the user data manager's
 * database update. The chain then downloads the members, refreshes top friends, and publishes a
 * post action on the shared subject from the main thread. The other methods query or write group
 * membership in the database.
 */
package com.brararen.deeme.tools.data;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.action.PostAction;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.DeemeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

public class GroupDataManager {
    private final IDeemeDatabase database;
    private final DeemeService service;
    private UserDataManager userDataManager;
    private PublishSubject<PostAction> postObservable;

    public GroupDataManager(IDeemeDatabase database, DeemeService service, UserDataManager userDataManager, PublishSubject<PostAction> postObservable) {
        this.database = database;
        this.service = service;
        this.userDataManager = userDataManager;
        this.postObservable = postObservable;
    }

    /**
     * Subscribes itself, so it runs at once and returns nothing. Each step starts only after the
     * previous one emits, so a failure anywhere stops the chain before a post action is published.
     * The display name comes from the second entry of message.
     */
    public void addedToGroup(final UUID accountId, final UUID groupId, String[] message) {
        Group group = createGroup(groupId, message);
        group.lastUsed = new Date();
        database.create(group)
                .map(new Func1<Group, PagedItems<Group>>() {
                    @Override
                    public PagedItems<Group> call(Group group) {
                        PagedItems<Group> items = new PagedItems<>();
                        items.items = new ArrayList<>();
                        items.items.add(group);
                        return items;
                    }
                })
                .flatMap(userDataManager.getDatabaseUpdateObservable())
                .flatMap(new Func1<List<Group>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(List<Group> groups) {
                        return getGroupMembers(groupId);
                    }
                })
                .flatMap(new Func1<List<User>, Observable<List<TopFriend>>>() {
                    @Override
                    public Observable<List<TopFriend>> call(List<User> users) {
                        return userDataManager.getRefreshTopFriendsObservable(accountId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Object>(){
                    @Override
                    public void onNext(Object o) {
                        postObservable.onNext(new PostAction(9));
                    }
                });
    }

    /**
     * With fewer than two message entries the display name stays unset and only the id is filled.
     */
    private Group createGroup(UUID groupId, String[] message) {
        Group group = new Group();
        group.id = groupId;
        if(message.length >= 2) group.displayName = message[1];
        return group;
    }

    /**
     * Pairs the local group with page 1 of the server's member list. zip emits only once both
     * sources have emitted. Only that first server page is stored and returned.
     */
    public Observable<List<User>> getGroupMembers(final UUID groupId) {
        return Observable.zip(database.queryUserGroup(groupId),
                service.getGroupUsers(groupId, 1L),
                new Func2<Group, PagedItems<User>, List<User>>() {
                    @Override
                    public List<User> call(Group group, PagedItems<User> users) {
                        database.createOrUpdateGroupUsers(group, users.items);
                        return users.items;
                    }
                });
    }

    /**
     * Writes the memberships as a side effect and returns an empty observable, so subscribers get
     * completion but no item.
     */
    public Observable<Void> addNewMembers(final UUID groupId, final List<User> users) {
        return database.queryUserGroup(groupId)
                .flatMap(new Func1<Group, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Group group) {
                        database.createOrUpdateGroupUsers(group, users);
                        return Observable.<Void>empty();
                    }
                });
    }

    /**
     * Maps the local lookup to true when it emits a non-null group.
     */
    public Observable<Boolean> groupExists(UUID groupId) {
        return database.queryUserGroup(groupId)
                .map(new Func1<Group, Boolean>() {
                    @Override
                    public Boolean call(Group group) {
                        return group != null;
                    }
                });
    }
}
