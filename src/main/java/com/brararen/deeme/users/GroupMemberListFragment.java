/*
 * Shows a group's members in a pull-to-refresh list that has a leading "add members" row and a
 * friend-request button on each user. newInstance puts the group UUID in the arguments, onCreate
 * reads it back, and onViewCreated builds the empty adapter and starts the first load. Later loads
 * come from swipe refresh or a RESULT_OK return from the picker, and they use update=true. The
 * first result registers the add-members binder before the user binder, so user n sits at adapter
 * row n+1. The friend button sets the user's status to -1 while the request runs and puts the old
 * status back on error.
 */
package com.brararen.deeme.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.GroupDataManager;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.userlists.picker.AddMembersBinder;
import com.brararen.deeme.userlists.picker.InvitableUserBinder;
import com.brararen.deeme.userlists.picker.UserPickerActivity;
import com.brararen.deeme.users.activities.GroupMemberListActivity;
import com.brararen.deeme.views.RefreshLayout;

import java.util.List;
import java.util.UUID;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class GroupMemberListFragment extends BaseFragment implements InvitableUserBinder.OnItemButtonClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Arguments key for the group UUID, stored as a Serializable and cast back to UUID in
     * onCreate.
     */
    public static final String ARG_GROUP_ID = "id";
    /**
     * Extra key for the group id passed to the picker activity, sent as a string and not as a
     * UUID.
     */
    public static final String KEY_GROUP_ID = "group_id";
    /**
     * Matched in onActivityResult to reload the list after the picker returns.
     */
    public static final int REQUEST_CODE_ADD_MEMBERS = 222;

    @Bind(R.id.layout_refresh) protected RefreshLayout refreshLayout;
    @Bind(R.id.list) protected RecyclerView list;

    private ItemListBindAdapter binderAdapter;
    private InvitableUserBinder userBinder;
    private GroupDataManager groupDataManager;
    private UUID groupId;

    private Subscription loadGroupMembersSubscription;
    private Subscription addFriendSubscription;

    /**
     * onCreate reads the id from these arguments; a fragment created without them throws in
     * onCreate because getArguments() returns null.
     */
    public static Fragment newInstance(UUID id) {
        Fragment fragment = new GroupMemberListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GROUP_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this no-arg constructor to recreate the fragment; state travels only
     * through the arguments bundle.
     */
    public GroupMemberListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupDataManager = getBaseApplication().getGroupDataManager();
        groupId = (UUID) getArguments().getSerializable(ARG_GROUP_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_members, container, false);
    }

    @Override
    public void onViewCreated(final View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        // initList must run first, because the load's callbacks and initUserBinder both use
        // binderAdapter.
        initList();
        loadGroupMembers(false);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.accent);
    }

    @Override
    public void onDestroyView() {
        // Stops an in-flight load so its callbacks don't update the refresh layout or the adapter
        // after the view is gone.
        if (loadGroupMembersSubscription != null) loadGroupMembersSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the list as it is; only RESULT_OK triggers a reload that keeps
        // the binders and swaps their data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_MEMBERS:
                    loadGroupMembers(true);
                    break;
            }
        }
    }

    /**
     * With update=false the result creates and registers the binders. With update=true it only
     * replaces userBinder's data, or creates the binders if no earlier load has done so.
     */
    private void loadGroupMembers(final boolean update) {
        // The spinner turns on before subscribing, and both onNext and onError turn it off. The
        // subscription is kept so onDestroyView can cancel it.
        refreshLayout.setRefreshing(true);
        // Results are moved to the main thread because both callbacks touch views and the adapter.
        loadGroupMembersSubscription = groupDataManager.getGroupMembers(groupId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<User>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(List<User> users) {
                        // notifyDataSetChanged redraws every row, including the add-members row at
                        // position 0.
                        if (update && userBinder != null) {
                            userBinder.setDataSet(users);
                            binderAdapter.notifyDataSetChanged();
                        } else initUserBinder(users);

                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Creates both binders and adds them to binderAdapter. onItemButtonClick's position - 1
     * depends on the add-members binder being added first.
     */
    private void initUserBinder(List<User> users) {
        userBinder = new InvitableUserBinder(binderAdapter, R.layout.item_user_horizontal_invitable);
        userBinder.setOnItemButtonClickListener(this);
        userBinder.setItemClickListener(new AbstractItemBinder.OnItemClickListener<User>() {
            // The cast requires the host activity to be GroupMemberListActivity; any other host
            // throws ClassCastException on click.
            @Override
            public void onItemClicked(User item, View parent, int position) {
                ((GroupMemberListActivity) getActivity()).onShowUserProfile(item, parent);
            }
        });

        AddMembersBinder addMembersBinder = new AddMembersBinder(binderAdapter);
        addMembersBinder.setItemClickListener(addMembersListener);

        binderAdapter.addBinder(addMembersBinder);
        binderAdapter.addBinder(userBinder);

        userBinder.setDataSet(users);
        binderAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter starts with no binders, so the list stays empty until a load result reaches
     * initUserBinder.
     */
    private void initList(){
        binderAdapter = new ItemListBindAdapter();

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(binderAdapter);
    }

    /**
     * Ignores the clicked item and opens the user picker with this group's id.
     * startActivityForResult is called on the fragment, so the result arrives in this fragment's
     * onActivityResult under REQUEST_CODE_ADD_MEMBERS.
     */
    private final AbstractItemBinder.OnItemClickListener addMembersListener = new AbstractItemBinder.OnItemClickListener() {
        @Override
        public void onItemClicked(Object item, View parent, int position) {
            Intent addGroupMemberIntent = new Intent(getContext(), UserPickerActivity.class);
            Bundle args = new Bundle();
            args.putString(KEY_GROUP_ID, groupId.toString());
            addGroupMemberIntent.putExtras(args);

            startActivityForResult(addGroupMemberIntent, REQUEST_CODE_ADD_MEMBERS);
        }
    };

    /**
     * Maps the adapter position to a user and marks that user as pending before the request is
     * sent. For example, a button on adapter row 3 is userBinder item 2.
     */
    @Override
    public void onItemButtonClick(final View button, int position) {
        button.setEnabled(false);

        final BaseApplication application = getBaseApplication();
        final UUID accountId = PreferenceUtils.getAccountId(getActivity());
        // the first row belongs to the "add members" binder
        final User user = userBinder.getItem(position - 1);
        // Saved so onError can put back the status the user had before the click.
        final int lastFriendshipStatus = user.friendshipStatus;

        // The user holds the temporary value -1 until a callback replaces it with either the
        // server's status or the saved one.
        user.friendshipStatus = -1;
        binderAdapter.notifyDataSetChanged();

        // Both callbacks update the in-memory User in any case, but redraw the adapter only while
        // getActivity() is non-null, that is, while the fragment is attached.
        AuthorizedNetworkManager.getInstance().getServiceWrapper()
                .addFriend(accountId, user.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onError(Throwable error) {
                        user.friendshipStatus = lastFriendshipStatus;
                        if (getActivity() != null) {
                            binderAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNext(Integer friendshipStatus) {
                        // The returned status is stored in the user data manager and on the list's
                        // User, so both hold the same value.
                        application.getUserDataManager().addFriend(accountId, user.id, friendshipStatus);
                        user.friendshipStatus = friendshipStatus;
                        if (getActivity() != null) {
                            binderAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Swipe refresh uses update=true, so existing binders keep their place and only their data
        // is replaced.
        loadGroupMembers(true);
    }
}
