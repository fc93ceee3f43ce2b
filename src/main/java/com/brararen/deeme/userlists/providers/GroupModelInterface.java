/*
 * Contract for looking up one group or all groups, creating a group from selected user ids, and
 * refreshing, each as an Observable.
 */
package com.brararen.deeme.userlists.providers;

import com.brararen.deeme.models.Group;

import java.util.List;
import java.util.UUID;

import rx.Observable;

public interface GroupModelInterface {
    Observable<Group> queryGroup(UUID groupId);

    Observable<List<Group>> queryGroups();

    Observable<Group> createGroup(List<UUID> selectedUsers);

    Observable<Void> getRefreshObservable();
}
