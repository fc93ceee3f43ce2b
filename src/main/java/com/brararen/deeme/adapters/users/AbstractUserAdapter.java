/*
 * Base RecyclerView adapter for lists of users. It adds an optional trailing loader row while
 * loading and gives each row a stable id. For each user row it fills in the avatar and display
 * name. Subclasses supply the row layouts, the placeholder image and whether the avatar is tinted.
 * They read the bound views through the shared ViewHolder.
 */
package com.brararen.deeme.adapters.users;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.models.User;

import java.util.UUID;

public abstract class AbstractUserAdapter<VH extends AbstractUserAdapter.ViewHolder> extends AbstractAdapter<User, VH> {
    /**
     * Both view types sit at the top of the int range, and TYPE_LOADER also serves as the loader
     * row's item id.
     */
    protected static final int TYPE_USER = Integer.MAX_VALUE - 1;
    protected static final int TYPE_LOADER = Integer.MAX_VALUE;

    private boolean isLoading;
    private final int filterColor;

    public AbstractUserAdapter(Context context) {
        filterColor = ContextCompat.getColor(context, R.color.translucent_orange);
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last user is the loader row, which exists only while loading.
        return position < items.size() ? TYPE_USER : TYPE_LOADER;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (getItemViewType(position) != TYPE_LOADER) {
            super.onBindViewHolder(holder, position);
            User user = getItem(position);
            // The placeholder is set before the asynchronous load so a recycled view does not keep
            // showing the previous user's picture.
            holder.image.setImageResource(getPlaceholderResId());
            ImageLoader.getInstance().displayImage(user.profileImageUri, holder.image);
            // The screen name is preferred, and the username is the fallback when it is null or
            // empty.
            if (user.screenName != null && !user.screenName.isEmpty()) {
                holder.userName.setText(user.screenName);
            } else {
                holder.userName.setText(user.username);
            }

            if (shouldTintProfileImage()) {
                holder.image.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    protected int getPlaceholderResId() {
        return R.drawable.ic_profile_placeholder_list_small;
    }

    @Override
    public User getItem(int position) {
        // The loader position yields null instead of reaching into the list.
        return position < items.size() ? super.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return isLoading ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // A user id is reduced to its UUID's most significant 64 bits, and a missing id gives 0,
        // so two users without ids share an id.
        return position < items.size() ? (getItem(position).id == null ? 0 : getItem(position).id.getMostSignificantBits()) : TYPE_LOADER;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        // A full refresh is needed because toggling adds or removes the trailing loader row.
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return isLoading;
    }

    protected abstract boolean shouldTintProfileImage();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_user)
        @Nullable
        protected ImageView image;

        @Bind(R.id.text_username)
        @Nullable
        protected TextView userName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
