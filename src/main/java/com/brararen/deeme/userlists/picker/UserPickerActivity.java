/*
 * Lets the user pick friends to add to an existing group, whose id arrives as the intent extra
 * "group_id". On create it zips the group's current members with all friends from the local
 * database. It then builds a PickerBinder that lists the friends and is given the existing
 * members' ids. The add button is visible only while something is selected. Tapping it sends the
 * selection to the server, records the new members locally, and finishes with RESULT_OK on
 * success. A search view narrows the shown list by name, while selection lookups keep using the
 * full friend list.
 */
package com.brararen.deeme.userlists.picker;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.errors.ServerError;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.StringUtils;
import com.brararen.deeme.tools.data.GroupDataManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.views.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

public class UserPickerActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private RecyclerView list;
    private RefreshLayout refreshLayout;
    private PickerBinder userBinder;
    private ItemListBindAdapter binderAdapter;
    private FloatingActionButton buttonAddMembers;
    private Subscription loadFriendsSubscription;
    private Subscription addMemberSubscription;
    private IDeemeDatabase database;
    private GroupDataManager groupDataManager;
    /**
     * Full, unfiltered friend list from the database; null until the first load delivers, so
     * searching and getSelectedUsers both work against every friend.
     */
    private List<User> friends;
    private UUID groupId;
    /**
     * Kept so that a newer error cancels the visible toast instead of queueing behind it.
     */
    private Toast errorToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_picker);
        list = (RecyclerView) findViewById(R.id.user_list);
        refreshLayout = (RefreshLayout) findViewById(R.id.layout_refresh);
        buttonAddMembers = (FloatingActionButton) findViewById(R.id.add_members);
        database = getBaseApplication().getMainDatabase();
        groupDataManager = getBaseApplication().getGroupDataManager();
        // UUID.fromString throws if the extra is missing or malformed, so the starting intent must
        // carry a valid id string.
        groupId = UUID.fromString(getIntent().getStringExtra("group_id"));
        // The adapter must exist before the load delivers, because initUserBinder attaches its
        // binder to it.
        initList();
        loadUserFriendsFromDatabase();
        // The layout only shows loading driven by setRefreshing; disabling it stops the user from
        // starting a refresh by hand.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.accent);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
        setTitle(R.string.title_add_member);
    }

    @Override
    protected void onDestroy() {
        // Both loads are dropped when the screen is destroyed. A cancelled add never reaches
        // onCompleted or onError.
        if (loadFriendsSubscription != null) {
            loadFriendsSubscription.unsubscribe();
        }
        if (addMemberSubscription != null) {
            addMemberSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadUserFriendsFromDatabase() {
        refreshLayout.setRefreshing(true);
        // zip waits for one emission from each query and packs them into a two-element array:
        // index 0 holds the existing members, index 1 all friends.
        loadFriendsSubscription = Observable.zip(groupDataManager.getGroupMembers(groupId), database.queryFriends(), new Func2<List<User>, List<User>, List[]>() {
            @Override
            public List[] call(List<User> existingUsers, List<User> allFriends) {
                return new List[]{existingUsers, allFriends};
            }
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<List[]>() {
                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    // On failure friends and userBinder stay null, so search does nothing and no
                    // list is shown.
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onNext(List[] users) {
                    // Until this runs both friends and userBinder are null, which
                    // onQueryTextChange checks for.
                    friends = users[1];
                    initUserBinder(users[0], friends);
                    refreshLayout.setRefreshing(false);
                }
            });
    }

    @OnClick(R.id.add_members)
    public void addMembers() {
        showProgress();
        // Blocks a second request while this one runs; onError makes the button clickable again.
        buttonAddMembers.setClickable(false);
        // The server receives only the selected ids. Once it answers, flatMap stores the matching
        // User objects locally, so the local group changes only after the server accepted the add.
        addMemberSubscription = AuthorizedNetworkManager.getInstance().getServiceWrapper().addUsersToGroup(groupId, userBinder.getSelection())
            .flatMap(new Func1<Void, Observable<Void>>() {
                @Override
                public Observable<Void> call(Void aVoid) {
                    return groupDataManager.addNewMembers(groupId, getSelectedUsers());
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<Void>() {
                @Override
                public void onCompleted() {
                    hideProgress();
                    logFlurryEvent();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Throwable throwable) {
                    buttonAddMembers.setClickable(true);
                    hideProgress();
                    // Only Retrofit failures are parsed for a ServerError body, which may be null
                    // and is checked in handleError. Any other error just restores the button and
                    // hides the progress.
                    if (throwable instanceof RetrofitError) {
                        ServerError error = (ServerError) ((RetrofitError) throwable).getBodyAs(ServerError.class);
                        handleError(error);
                    }
                }
            });
    }

    private void logFlurryEvent() {
        // The count comes from getSelectedUsers, so only selected ids that match a loaded friend
        // are counted.
        FlurryAnalytics.sendEvent("add_to_group", "member_count", "" + getSelectedUsers().size());
    }

    private void handleError(ServerError error) {
        // Only the "friends" key produces a message, and only its first entry. Other keys and
        // empty lists are ignored.
        if (error != null && error.errors != null) {
            for (Map.Entry<String, List<String>> entry : error.errors.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    switch (entry.getKey()) {
                        case "friends":
                            showErrorMessage(entry.getValue());
                            break;
                    }
                }
            }
        }
    }

    private void showErrorMessage(List<String> errors) {
        // The server sends a key rather than display text; keyToString turns the first key into
        // the shown message.
        String error = StringUtils.keyToString(this, errors.get(0));
        if (errorToast != null) {
            errorToast.cancel();
        }
        errorToast = Toast.makeText(this, error, Toast.LENGTH_LONG);
        errorToast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_member, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Walks the full friend list rather than the filtered one, so selections hidden by the current
     * search are still included. Selected ids with no matching friend are dropped, and
     * getSelection is called once per friend.
     */
    private List<User> getSelectedUsers() {
        List<User> users = new ArrayList<>();
        for (User user : friends) {
            if (userBinder.getSelection().contains(user.id)) {
                users.add(user);
            }
        }
        return users;
    }

    private void initList() {
        binderAdapter = new ItemListBindAdapter();
        binderAdapter.setHasStableIds(true);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(binderAdapter);
    }

    private void initUserBinder(List<User> existingMembers, List<User> users) {
        // Existing members go in as ids only, while the data set is the whole friend list.
        userBinder = new PickerBinder(binderAdapter, getUUIDList(existingMembers), R.layout.item_picker_user);
        userBinder.setDataSet(users);
        userBinder.setItemClickListener(new AbstractItemBinder.OnItemClickListener<User>() {
            @Override
            public void onItemClicked(User item, View view, int position) {
                // Rechecked after every tap, so deselecting the last user hides the button again.
                if (userBinder.getSelectedCount() > 0) {
                    buttonAddMembers.setVisibility(View.VISIBLE);
                } else {
                    buttonAddMembers.setVisibility(View.GONE);
                }
            }
        });
        binderAdapter.addBinder(userBinder);
        binderAdapter.notifyDataSetChanged();
    }

    private ArrayList<UUID> getUUIDList(List<User> existingMembers) {
        ArrayList<UUID> list = new ArrayList<>();
        for (User u : existingMembers) {
            list.add(u.id);
        }
        return list;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView; filtering already happens on each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before the first load finishes is ignored.
        if (friends == null || userBinder == null) {
            return false;
        }
        final List<User> filteredModelList = filter(friends, newText);
        // The binder only shows the filtered list; the full list in friends is left as it was.
        userBinder.setDataSet(filteredModelList);
        binderAdapter.notifyDataSetChanged();
        return false;
    }

    private List<User> filter(List<User> models, String query) {
        // This is a case-insensitive substring match. For example, query "An" becomes "an" and
        // keeps both "Anna" and "Dan".
        final String lowerCaseQuery = query.toLowerCase();

        final List<User> filteredModelList = new ArrayList<>();
        for (User model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
