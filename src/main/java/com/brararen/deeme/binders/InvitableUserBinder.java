/*
 * User row binder that, before the usual user binding, sets up an invite button in the row from
 * the item at that position and the current account id.
 */
package com.brararen.deeme.binders;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.widget.TextView;

import com.brararen.deeme.binders.users.UserBinder;
import com.brararen.deeme.views.user.UserViewModel;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.UUID;

public class InvitableUserBinder extends UserBinder {
    private final UUID currentAccountId;
    /**
     * Id of a TextView inside the row layout; the cast in bindViewHolder fails for any other view
     * type.
     */
    private final int clickableLayoutId;

    public InvitableUserBinder(UUID currentAccountId, DataBindAdapter dataBindAdapter, @LayoutRes int layoutId, @IdRes int clickableLayoutId) {
        super(dataBindAdapter, layoutId);
        this.currentAccountId = currentAccountId;
        this.clickableLayoutId = clickableLayoutId;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        TextView button = (TextView) holder.itemView.findViewById(clickableLayoutId);
        UserViewModel viewModel = new UserViewModel(getItem(position));
        // The button state is set before the base binding, so anything the base binding does to
        // the row comes after it.
        viewModel.setInviteButtonState(button, currentAccountId);

        super.bindViewHolder(holder, position);
    }
}
