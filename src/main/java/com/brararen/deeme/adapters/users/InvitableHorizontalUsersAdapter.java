/*
 * Lists users in rows with an invite button. For each row, the base class fills in the avatar and
 * name. The button state then comes from a UserViewModel built from the user and the current
 * account id. Button clicks go to the listener registered through setOnItemButtonClickListener,
 * along with the clicked view and the row position.
 */
package com.brararen.deeme.adapters.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.views.user.UserViewModel;

public class InvitableHorizontalUsersAdapter extends AbstractUserAdapter<InvitableHorizontalUsersAdapter.ViewHolder> {
    public InvitableHorizontalUsersAdapter(Context context) {
        super(context);
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public InvitableHorizontalUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the invitable row layout, including the loader type.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_horizontal_invitable, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(InvitableHorizontalUsersAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        User user = getItem(position);
        UserViewModel userViewModel = new UserViewModel(user);

        // The invite button's state depends on the bound user and the account id from preferences.
        userViewModel.setInviteButtonState(holder.buttonInvite, PreferenceUtils.getAccountId(holder.itemView.getContext()));

        // The click handler is attached only if a listener is set at bind time. Rows bound earlier
        // keep whatever handler they had until they are bound again.
        if (listener != null) holder.buttonInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemButtonClick(view, position);
            }
        });
    }

    /**
     * Subclasses can override this to intercept button clicks. It checks the listener again,
     * because it may have been cleared since binding.
     */
    protected void onItemButtonClick(View view, int position) {
        if (listener != null) listener.onItemButtonClicked(view, position);
    }

    @Override
    protected boolean shouldTintProfileImage() {
        return false;
    }

    static class ViewHolder extends AbstractUserAdapter.ViewHolder {
        @Bind(R.id.button_invite)
        public Button buttonInvite;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemButtonClickListener {
        void onItemButtonClicked(View view, int position);
    }

    private OnItemButtonClickListener listener;
}
