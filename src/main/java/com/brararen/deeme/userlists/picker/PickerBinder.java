/*
 * Binds User items to selectable rows with an image, a name, a verified icon and a checkable
 * marker. Users listed in existingMembers are always shown checked and faded, and clicks on them
 * don't toggle. Clicks on other rows go through setSelection, which toggles the user's id in
 * selectedUsers and asks the adapter to rebind that row. bindViewHolder then reads both lists to
 * draw the check state, and getSelection and getSelectedCount expose the picked ids to the owner.
 */
package com.brararen.deeme.userlists.picker;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.Config;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This binder implements a simple view holder for users.
 */
public class PickerBinder extends AbstractItemBinder<User, PickerBinder.ViewHolder>  {

    /**
     * The layout resource id of this binder.
     */
    private final int layoutId;
    /**
     * Ids in the order they were picked; toggling keeps each id in the list at most once.
     */
    private final ArrayList<UUID> selectedUsers = new ArrayList<>();
    /**
     * Kept as the reference passed in; clicks and binds call contains on it, so it must be
     * non-null.
     */
    private ArrayList<UUID> existingMembers;

    /**
     * Constructor
     *
     * @param layoutId resource id for layout
     */
    public PickerBinder(final DataBindAdapter dataBindAdapter, ArrayList<UUID> existingMembers, final @LayoutRes int layoutId) {
        super(dataBindAdapter);
        this.layoutId = layoutId;
        this.existingMembers = existingMembers;
    }


    @Override
    public ViewHolder newViewHolder(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(layoutId, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onItemClick(View view, int position) {
        User user = getItem(position);
        // Existing members can't be toggled, but the base click handling still runs for them.
        if (!existingMembers.contains(user.id)) {
            setSelection(position);
        }
        super.onItemClick(view, position);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, final int position) {
        super.bindViewHolder(holder, position);

        User user = getItem(position);

        holder.image.setImageResource(getPlaceholderResId());
        ImageLoader.getInstance().displayImage(user.profileImageUri, holder.image);
        addName(holder, user);

        // The view bound to user_selected must implement Checkable, or this cast fails.
        Checkable checkable = (Checkable) holder.checkbox;
        // Existing members win over selection: they are checked at half alpha even if their id is
        // also in selectedUsers.
        if (existingMembers.contains(user.id)) {
            checkable.setChecked(true);
            holder.checkbox.setAlpha(.5f);
        } else {
            checkable.setChecked(selectedUsers.contains(user.id));
            // Alpha is reset here because a recycled holder may have been faded by an existing
            // member's row.
            holder.checkbox.setAlpha(1f);
        }

    }

    private void addName(ViewHolder holder, User user) {
        holder.userName.setText(user.getName());

        if (user.isVerified || Config.verified.contains(user.id.toString())) {
            holder.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the user from getDataSet() directly and does not check existingMembers, so only
     * onItemClick keeps members from being toggled.
     */
    public void setSelection(int position) {
        UUID userId = getDataSet().get(position).id;
        if (selectedUsers.contains(userId)) {
            selectedUsers.remove(userId);
        } else {
            selectedUsers.add(userId);
        }

        // Rebinds just this row so bindViewHolder redraws its check state.
        notifyBinderItemChanged(position);
    }

    public List<UUID> getSelection() {
        // Returns the field itself, so it reflects later toggles.
        return selectedUsers;
    }

    public int getSelectedCount() {
        return selectedUsers.size();
    }

    @Override
    public long getItemId(final int position) {
        final User item = getItem(position);

        UUID userId = item.id;
        // Uses the UUID's high 64 bits as the row id, or 0 when the user has no id.
        return userId == null ? 0 : userId.getMostSignificantBits();
    }

    protected int getPlaceholderResId() {
        return R.drawable.ic_profile_placeholder_list_small;
    }

    /**
     * Holds Views required in the View.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.image_user)
        protected ImageView image;
        @Bind(R.id.text_username)
        protected TextView userName;
        @Bind(R.id.verified_icon)
        protected ImageView verifiedIcon;
        @Bind(R.id.user_selected) protected View checkbox;

        /**
         * Constructor
         *
         * @param itemView item view
         */
        public ViewHolder(final View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

}
