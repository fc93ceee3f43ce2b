/*
 * Binds User items to rows showing a profile image, a display name with an optional verified
 * badge, and an invite button. The adapter calls newViewHolder to inflate the layout given at
 * construction, then bindViewHolder for each position. That call sets the invite button's state
 * from the user and the account id read from preferences, wires the optional button listener,
 * loads the image and writes the name. Row ids come from the user's UUID.
 */
package com.brararen.deeme.userlists.picker;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.Config;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.views.user.UserViewModel;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.UUID;

public class InvitableUserBinder extends AbstractItemBinder<User, InvitableUserBinder.ViewHolder> {

    /**
     * The layout resource id of this binder.
     */
    private final int layoutId;
    /**
     * Optional; only rows bound while it is set get a click handler on the invite button.
     */
    private OnItemButtonClickListener listener;

    public InvitableUserBinder(final DataBindAdapter dataBindAdapter, final @LayoutRes int layoutId) {
        super(dataBindAdapter);
        this.layoutId = layoutId;
    }

    public interface OnItemButtonClickListener {
        void onItemButtonClick(View view, int position);
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder newViewHolder(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(layoutId, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, final int position) {
        super.bindViewHolder(holder, position);

        User user = getItem(position);

        UserViewModel userViewModel = new UserViewModel(user);
        userViewModel.setInviteButtonState(holder.invite, PreferenceUtils.getAccountId(holder.itemView.getContext()));
        if (listener != null) {
            holder.invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the adapter position at click time rather than the bound position, so
                    // a row that has moved since binding reports where it is now.
                    listener.onItemButtonClick(view, holder.getAdapterPosition());
                }
            });
        }

        // The placeholder shows until the loader finishes, so a recycled row doesn't keep the
        // previous user's picture.
        holder.image.setImageResource(getPlaceholderResId());
        ImageLoader.getInstance().displayImage(user.profileImageUri, holder.image);
        addName(holder, user);
    }

    private void addName(ViewHolder holder, User user) {
        // Falls back to username when screenName is null or empty.
        String name = user.screenName != null && !user.screenName.isEmpty() ? user.screenName : user.username;
        // A user counts as verified by its own flag or by its id string being listed in
        // Config.verified.
        if (user.isVerified || Config.verified.contains(user.id.toString())) {
            SpannableString screeName = new SpannableString(name + "   ");
            // The third argument, 0, is ImageSpan's bottom alignment for the badge drawable.
            ImageSpan imagespan = new ImageSpan(holder.userName.getContext(), R.drawable.ic_verified_96, 0);
            // Three spaces are appended and the badge span covers only the middle one, leaving a
            // space on each side: for "ann" the text has 6 chars and the span is [4,5).
            screeName.setSpan(imagespan, name.length() + 1, name.length() + 2, 0);
            holder.userName.setText(screeName);
        } else {
            holder.userName.setText(name);
        }
    }


    @Override
    public long getItemId(final int position) {
        final User item = getItem(position);

        UUID userId = item.id;
        // Uses the UUID's high 64 bits as the row id, and 0 when the user has no id.
        return userId == null ? 0 : userId.getMostSignificantBits();
    }

    /**
     * Protected so subclasses can show a different placeholder.
     */
    protected int getPlaceholderResId() {
        return R.drawable.ic_profile_placeholder_list_small;
    }

    /**
     * Holds Views required in the View.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.image_user)
        ImageView image;
        @Bind(R.id.text_username)
        TextView userName;
        @Bind(R.id.button_invite)
        Button invite;

        /**
         * Constructor
         *
         * @param itemView item view
         */
        public ViewHolder(final View itemView) {
            super(itemView);

            // Fills the @Bind fields from itemView; this must run before bindViewHolder touches
            // them.
            ButterKnife.bind(this, itemView);
        }
    }
}
