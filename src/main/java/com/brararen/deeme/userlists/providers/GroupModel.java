/*
 * Serves the group screens. It reads a group by id or all of the current account's groups from the
 * database, creates a group on the server for the chosen user ids, and hands refresh to
 * UserDataManager. Each observable is switched to the Android main thread before it is returned.
 */
package com.brararen.deeme.userlists.providers;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.WrappedDeemeService;

import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class GroupModel implements GroupModelInterface {
    private final UUID currentAccount;
    private final IDeemeDatabase database;
    private final WrappedDeemeService service;
    private final UserDataManager userDataManager;

    public GroupModel(UUID currentAccount, IDeemeDatabase database, WrappedDeemeService service, UserDataManager userDataManager) {
        this.currentAccount = currentAccount;
        this.database = database;
        this.service = service;
        this.userDataManager = userDataManager;
    }

    @Override
    public Observable<Group> queryGroup(UUID groupId) {
        return database.queryUserGroup(groupId)
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<Group>> queryGroups() {
        return database.queryUserGroups(currentAccount)
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Group> createGroup(List<UUID> selectedUsers) {
        // The local copy is made from the server's response, not the request, so it carries
        // whatever the server assigned. If the server call fails, nothing is written.
        return service.createGroup(currentAccount, selectedUsers)
            .flatMap(new Func1<Group, Observable<Group>>() {
                @Override
                public Observable<Group> call(Group group) {
                    return database.create(group);
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Void> getRefreshObservable() {
        return userDataManager.getGroupsRefreshObservable(currentAccount)
            .observeOn(AndroidSchedulers.mainThread());
    }
}
