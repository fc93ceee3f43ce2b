/*
 * Shows the user's blocked users in a RecyclerView with sticky headers, and lets the user open a
 * profile or unblock someone. The fragment acts as the adapter's click and unblock listener, the
 * dialog's confirm listener and the observer of the database query. onNext stores the emitted list
 * and hands the same list to the adapter, so the click and unblock handlers can index it by
 * adapter position. Unblocking goes through a confirmation dialog, which calls back
 * onUnblockConfirm with the same position.
 */
package com.brararen.deeme.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.brararen.deeme.R;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.adapters.users.BlockedUsersAdapter;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.User;
import com.brararen.deeme.settings.dialogs.DialogUnblockConfirm;
import com.brararen.deeme.tools.ActivityLaunchUtils;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class BlockedListFragment
        extends BaseFragment
        implements AbstractAdapter.OnItemClickListener<User>,
        BlockedUsersAdapter.OnUserUnblockListener, Observer<List<User>>,
        DialogUnblockConfirm.UnblockConfirmListener {

    /**
     * This is the list the adapter received in onNext; it is null until the query first emits.
     */
    private List<User> list;
    private BlockedUsersAdapter adapter;
    @Bind(R.id.layout_blocked_list) RecyclerView blockedList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_block_list, container, false);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        adapter = new BlockedUsersAdapter(getActivity());
        adapter.setItemClickListener(this);
        adapter.setOnUserUnblockListener(this);
        blockedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        // notifyDataSetChanged reaches onChanged, where the decoration's cached header positions
        // are invalidated so the sticky headers are recomputed for the current items.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged(){
                headersDecor.invalidateHeaders();
            }
        });
        blockedList.addItemDecoration(headersDecor);
        blockedList.setAdapter(adapter);
        // Results are delivered on the main thread because onNext updates the adapter.
        getDatabaseHelper().queryFriends()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onUserUnblock(int position) {
        DialogUnblockConfirm.getInstance(this, list.get(position).username, position, getActivity()).show();
    }

    @Override
    public void onUnblockConfirm(int position) {
        list.remove(position);
        adapter.notifyItemRemoved(position);
        // The full change notification triggers the observer's onChanged above, which refreshes
        // the sticky headers after the removal.
        adapter.notifyDataSetChanged();
        Log.e("Send to server", "Unblock: item at " + position);
    }

    @Override
    public void onItemClicked(User item, View view, int position) {
        Intent intent = ActivityLaunchUtils.getProfileActivityIntent(getActivity(), list.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable throwable) {
        getBaseApplication().sendError(throwable);
    }

    @Override
    public void onNext(List<User> blocked) {
        list = blocked;
        adapter.setItems(blocked);
    }
}
