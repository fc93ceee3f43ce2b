/*
 * Renders group rows with a placeholder image, a name and an optional unseen-post badge, using a
 * layout chosen by the caller. When a group has no display name, the name is built from its
 * members by GroupNameUtils on the next pre-draw, once the TextView's width is known. Unseen
 * counts come from a map the owner sets through setUnseenPosts, and each bind reads it.
 */
package com.brararen.deeme.binders.users;

import android.content.Context;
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

import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.models.Group;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.Map;
import java.util.UUID;

public class GroupBinder extends AbstractItemBinder<Group, GroupBinder.ViewHolder> {

    private final Context context;
    private final int layoutId;

    /**
     * Maps group id to unseen post count; while it is null, badges are left untouched.
     */
    private Map<UUID, Integer> unseenPosts;

    public GroupBinder(Context context, DataBindAdapter adapter, @LayoutRes int layoutId) {
        super(adapter);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        UUID id = getItem(position).id;
        return id == null ? 0 : id.getMostSignificantBits();
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        // Clearing the listener first marks any pre-draw listener left from this holder's previous
        // bind as stale, so that listener will not write an old group's name into the row.
        holder.groupNameListener = null;

        final Group group = getItem(position);
        // Every bind resets the image to getPlaceholderResId, which a subclass may override.
        holder.image.setImageResource(getPlaceholderResId());

        holder.userName.setText(group.displayName);
        if (TextUtils.isEmpty(group.displayName)) {
            // Build the name from the members once the available width is known
            holder.groupNameListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    TextView textView = holder.userName;
                    // The listener removes itself on its first run, so the name is computed once
                    // per bind; returning true lets the frame draw.
                    textView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (holder.groupNameListener != this) {
                        return true;
                    }

                    // The width left for the name excludes horizontal padding; a 300-pixel view
                    // with 16 pixels on each side leaves 268.
                    int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    String name = GroupNameUtils.getGroupName(context.getString(R.string.ellipsis_group), group, width, textView.getPaint());
                    // An empty result, as for a group with no members, falls back to the
                    // empty_group string.
                    if (TextUtils.isEmpty(name)) {
                        name = context.getString(R.string.empty_group);
                    }
                    textView.setText(name);
                    return true;
                }
            };
            holder.userName.getViewTreeObserver().addOnPreDrawListener(holder.groupNameListener);
        }

        setUnseenCount(holder, group);
    }

    protected void setUnseenCount(ViewHolder holder, Group group) {
        // Skipped when the layout has no badge or no map is set. A missing entry or a count of 0
        // or less hides the badge; otherwise the count is shown, so 3 displays as "3".
        if (holder.unseenCount != null && unseenPosts != null) {
            if (unseenPosts.containsKey(group.id) && unseenPosts.get(group.id) > 0) {
                holder.unseenCount.setVisibility(View.VISIBLE);
                holder.unseenCount.setText(String.valueOf(unseenPosts.get(group.id)));
            } else {
                holder.unseenCount.setVisibility(View.GONE);
            }
        }
    }

    protected int getPlaceholderResId() {
        return R.drawable.ic_group;
    }

    public void setUnseenPosts(Map<UUID, Integer> unseenPosts) {
        this.unseenPosts = unseenPosts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_user)
        ImageView image;
        @Bind(R.id.text_username)
        TextView userName;
        @Nullable
        @Bind(R.id.text_unseen_count)
        TextView unseenCount;
        ViewTreeObserver.OnPreDrawListener groupNameListener;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
