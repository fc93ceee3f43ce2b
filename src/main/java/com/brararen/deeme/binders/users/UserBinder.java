/*
 * Binds User items into rows showing the avatar, a display name with a verified badge where it
 * applies, and optionally the count of unseen posts. The name is the screen name when non-empty,
 * otherwise the username. A user counts as verified if its own flag is set or its id string is in
 * Config.verified. Counts come from a map set through setUnseenPosts and show only after
 * setShowUnseenCount(true).
 */
package com.brararen.deeme.binders.users;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Map;
import java.util.UUID;

public class UserBinder extends AbstractItemBinder<User, UserBinder.ViewHolder> {

    private final int layoutId;

    private boolean showUnseenCount;
    private Map<UUID, Integer> unseenPosts;

    public UserBinder(DataBindAdapter dataBindAdapter, @LayoutRes int layoutId) {
        super(dataBindAdapter);
        this.layoutId = layoutId;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        final User user = getItem(position);
        // The placeholder goes in before the asynchronous load, so a recycled row never shows the
        // previous user's picture meanwhile.
        holder.image.setImageResource(getPlaceholderResId());
        ImageLoader.getInstance().displayImage(user.profileImageUri, holder.image);

        String name;

        if(user.screenName != null && !user.screenName.isEmpty()) {
            name = user.screenName;
        } else {
            name = user.username;
        }
        if (user.isVerified || Config.verified.contains(user.id.toString())) {
            // Verified badge is drawn in the padding after the name
            SpannableString screeName = new SpannableString(name + "   ");

            ImageSpan imagespan = new ImageSpan(holder.userName.getContext(), R.drawable.ic_verified_96, ImageSpan.ALIGN_BOTTOM);
            screeName.setSpan(imagespan, name.length()+1, name.length()+2, 0);
            holder.userName.setText(screeName);
        } else {
            holder.userName.setText(name);
        }

        // When counts are off, setUnseenCount is skipped entirely, so a count view keeps whatever
        // visibility its layout or an earlier bind gave it.
        if (showUnseenCount) {
            setUnseenCount(holder, user);
        }
    }

    /**
     * A positive entry such as {id→2} shows "2"; zero or a missing id hides the view. With no
     * count view or no map, nothing changes.
     */
    protected void setUnseenCount(ViewHolder holder, User user) {
        if (holder.unseenCount != null && unseenPosts != null) {
            if (unseenPosts.containsKey(user.id) && unseenPosts.get(user.id) > 0) {
                holder.unseenCount.setVisibility(View.VISIBLE);
                holder.unseenCount.setText(String.valueOf(unseenPosts.get(user.id)));
            } else {
                holder.unseenCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        UUID userId = getItem(position).id;
        // The row id is the UUID's upper 64 bits, or 0 for a user with no id, so all id-less users
        // share id 0.
        return userId == null ? 0 : userId.getMostSignificantBits();
    }

    protected int getPlaceholderResId() {
        return R.drawable.ic_profile_placeholder_list_small;
    }

    public void setShowUnseenCount(boolean showUnseenCount) {
        this.showUnseenCount = showUnseenCount;
    }

    public void setUnseenPosts(Map<UUID, Integer> unseenPosts) {
        this.unseenPosts = unseenPosts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_user) ImageView image;
        @Bind(R.id.text_username) TextView userName;
        /**
         * This field is null when the inflated layout has no text_unseen_count view.
         */
        @Nullable @Bind(R.id.text_unseen_count) TextView unseenCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
