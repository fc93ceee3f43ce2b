/*
 * Binds TopFriend items, each backed by a user or a group, into rows with an avatar, a list of
 * names and an optional unseen-post count. bindViewHolder passes each item through setText,
 * setImage and setUnseenCount in turn. Tinting, count display and the unseen-post map are set from
 * outside through setters and read at each bind, so changes show on rows bound afterwards.
 */
package com.brararen.deeme.binders.users;

import android.graphics.PorterDuff;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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
import com.brararen.deeme.models.TopFriend;
import com.brararen.deeme.views.FontView;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TopFriendBinder extends AbstractItemBinder<TopFriend, TopFriendBinder.ViewHolder> {

    private final int layoutId;
    private final int filterColor;

    /**
     * These default to false, so no tinting and no counts happen until the setters below are
     * called.
     */
    private boolean isImageTinted;
    private boolean showUnseenCount;
    private Map<UUID, Integer> unseenPosts;

    public TopFriendBinder(DataBindAdapter dataBindAdapter, @LayoutRes int layoutId, int filterColor) {
        super(dataBindAdapter);
        this.layoutId = layoutId;
        this.filterColor = filterColor;
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the upper 64 bits of the item's UUID.
        return getItem(position).getId().getMostSignificantBits();
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        final TopFriend topFriend = getItem(position);

        setText(topFriend, holder.userName);
        setImage(topFriend, holder.image);
        setUnseenCount(holder, topFriend);
    }

    private void setText(TopFriend topFriend, FontView userName) {
        // The whole name list from getName is handed to FontView.setNames as is.
        List<String> names = topFriend.getName();
        userName.setNames(names);
    }

    private void setImage(TopFriend topFriend, ImageView imageView) {
        // The placeholder is set first, so a recycled row shows it until the user image loads, and
        // it stays when the TopFriend has neither a user nor a group.
        imageView.setImageResource(R.drawable.ic_profile_placeholder_list_small);
        if (topFriend.user != null) {
            imageView.setImageResource(R.drawable.ic_profile_placeholder_list_small);
            ImageLoader.getInstance().displayImage(topFriend.user.profileImageUri, imageView);
        } else if (topFriend.group != null) {
            // Group rows load a fixed drawable URI through ImageLoader instead of a user image.
            ImageLoader.getInstance().displayImage("drawable://2130837692", imageView);
        }
        // The tint is applied only after setImageTinted(true).
        if (shouldTintProfileImage()) {
            imageView.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void setUnseenCount(ViewHolder holder, TopFriend topFriend) {
        // Counts need setShowUnseenCount(true) as well as a count view and a map; if any of these
        // is missing, visibility is left unchanged. With the map {id→5} the row shows "5", and a
        // zero or absent entry hides the view.
        if (showUnseenCount && holder.unseenCount != null && unseenPosts != null) {
            if (unseenPosts.containsKey(topFriend.getId()) && unseenPosts.get(topFriend.getId()) > 0) {
                holder.unseenCount.setVisibility(View.VISIBLE);
                holder.unseenCount.setText(String.valueOf(unseenPosts.get(topFriend.getId())));
            } else {
                holder.unseenCount.setVisibility(View.GONE);
            }
        }
    }

    protected boolean shouldTintProfileImage() {
        return isImageTinted;
    }

    public void setImageTinted(boolean isTinted) {
        isImageTinted = isTinted;
    }

    public void setShowUnseenCount(boolean showUnseenCount) {
        this.showUnseenCount = showUnseenCount;
    }

    public void setUnseenPosts(Map<UUID, Integer> unseenPosts) {
        this.unseenPosts = unseenPosts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_user) ImageView image;
        @Bind(R.id.text_username) FontView userName;
        @Nullable @Bind(R.id.text_unseen_count) TextView unseenCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
