/*
 * Binds a mixed list of User and Group items into one row layout, showing an avatar or group icon,
 * a display name and an optional count of unseen posts looked up by id. For users the name is the
 * screen name or, failing that, the username. For groups with no display name, the name is built
 * after layout by an OnPreDrawListener kept on the holder, once the text view's width is known.
 * The unseen-post map is shared state set through setUnseenPosts and read on each bind, and
 * subclasses can change the placeholder and tinting through two overridable hooks.
 */
package com.brararen.deeme.binders.users;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.Map;
import java.util.UUID;

public class RecentBinder extends AbstractItemBinder<Object, RecentBinder.ViewHolder> {

    private final Context context;
    private final int layoutId;
    /**
     * Resolved once from translucent_orange in the constructor and applied only when
     * shouldTintProfileImage returns true, which this class itself never does.
     */
    private final int filterColor;

    /**
     * Maps a user or group id to its unseen-post count. It is null until setUnseenPosts is called,
     * and while it is null no count view is touched.
     */
    private Map<UUID, Integer> unseenPosts;

    public RecentBinder(Context context, DataBindAdapter dataBindAdapter, @LayoutRes int layoutId) {
        super(dataBindAdapter);
        this.layoutId = layoutId;
        filterColor = (context.getResources().getColor(R.color.translucent_orange));
        this.context = context;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        // Clearing the field marks any pre-draw listener left from an earlier bind of this
        // recycled holder as stale, so that listener will not overwrite the new row's name.
        holder.groupNameListener = null;
        if(getItem(position) instanceof User) {
            final User user = (User)getItem(position);
            // The placeholder goes in before the asynchronous load, so a recycled row does not
            // keep showing the previous user's picture while the new one loads.
            holder.image.setImageResource(getPlaceholderResId());
            ImageLoader.getInstance().displayImage(user.profileImageUri, holder.image);

            if(user.screenName != null && !user.screenName.isEmpty()) {
                holder.userName.setText(user.screenName);
            } else {
                holder.userName.setText(user.username);
            }
            if (shouldTintProfileImage()) {
                holder.image.setColorFilter(filterColor,
                        PorterDuff.Mode.SRC_ATOP);
            }

            setUnseenCount(holder, user.id);
        } else if (getItem(position) instanceof Group) {
            final Group group = (Group)getItem(position);
            holder.image.setImageResource(R.drawable.ic_group);
            holder.userName.setText(group.displayName);

            if (TextUtils.isEmpty(group.displayName)) {
                // Build the group name once the view width is known
                holder.groupNameListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        final TextView textView = holder.userName;
                        // The listener removes itself on its first call, so it runs once. It then
                        // returns true without touching the text if a later bind has replaced
                        // holder.groupNameListener.
                        textView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (holder.groupNameListener != this) {
                            return true;
                        }
                        
                        // Width left for text is the view width minus horizontal padding. For
                        // example, a 300 px view with 16 px on each side gives GroupNameUtils 268
                        // px to fit the names into.
                        int width = textView.getWidth();
                        width -= textView.getPaddingLeft();
                        width -= textView.getPaddingRight();

                        String groupName = GroupNameUtils.getGroupName(context.getString(R.string.ellipsis_group),
                                group, width, textView.getPaint());

                        // If no name fits or the group has no names, the empty_group string is
                        // shown instead of blank text.
                        if (TextUtils.isEmpty(groupName)) {
                            groupName = context.getString(R.string.empty_group);
                        }

                        textView.setText(groupName);

                        return true;
                    }
                };
                holder.userName.getViewTreeObserver().addOnPreDrawListener(holder.groupNameListener);

            }
            setUnseenCount(holder, group.id);
        }
    }

    /**
     * Shows the count only for an id with a positive entry: {id→3} shows "3", while {id→0} or a
     * missing id hides the view. With no count view in the row or no map set, visibility is left
     * as it was.
     */
    protected void setUnseenCount(ViewHolder holder, UUID id) {
        if (holder.unseenCount != null && unseenPosts != null) {
            if (unseenPosts.containsKey(id) && unseenPosts.get(id) > 0) {
                holder.unseenCount.setVisibility(View.VISIBLE);
                holder.unseenCount.setText(String.valueOf(unseenPosts.get(id)));
            } else {
                holder.unseenCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an item's id changes whenever it moves in the list.
        return position;
    }

    protected int getPlaceholderResId() {
        return R.drawable.ic_profile_placeholder_list_small;
    }

    protected boolean shouldTintProfileImage() {
        return false;
    }

    public void setUnseenPosts(Map<UUID, Integer> unseenPosts) {
        this.unseenPosts = unseenPosts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_user) ImageView image;
        @Bind(R.id.text_username) TextView userName;
        @Nullable @Bind(R.id.text_unseen_count) TextView unseenCount;
        /**
         * Holds the listener most recently registered for this row, or null. onPreDraw compares
         * against it by identity to detect a rebind.
         */
        ViewTreeObserver.OnPreDrawListener groupNameListener;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
