/*
 * Lists blocked users with an unblock button on each row. Sticky headers group rows by the first
 * character of each user's screen name. A click hands the row position to the listener set with
 * setOnUserUnblockListener.
 */
package com.brararen.deeme.adapters.users;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.brararen.deeme.R;

public class BlockedUsersAdapter extends AbstractUserAdapter<BlockedUsersAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<BlockedUsersAdapter.HeaderViewHolder>
{
    public BlockedUsersAdapter(Context context)
    {
        super(context);
        setHasStableIds(true);
    }

    public void setOnUserUnblockListener(OnUserUnblockListener listener)
    {
        this.listener = listener;
    }

    @Override
    public BlockedUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_blocked_user, parent, false);

        return new BlockedUsersAdapter.ViewHolder(itemLayoutView);
    }

    @Override
    protected boolean shouldTintProfileImage() {
        return false;
    }

    @Override
    public void onBindViewHolder(final BlockedUsersAdapter.ViewHolder holder, final int position)
    {
        super.onBindViewHolder(holder, position);

        // The position is captured when the row is bound, and the listener is read when the click
        // happens.
        holder.buttonUnblock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onUserUnblock(position);
            }
        });
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the character code of the first screen-name letter, so 'A' gives 65.
        // Adjacent users sharing that letter share one header.
        return getItem(position).screenName.charAt(0);
    }

    @Override
    public BlockedUsersAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_header, viewGroup, false);
        return new BlockedUsersAdapter.HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(BlockedUsersAdapter.HeaderViewHolder viewHolder, int i) {}

    static class ViewHolder extends AbstractUserAdapter.ViewHolder
    {
        @Bind(R.id.button_unblock)
        ImageButton buttonUnblock;

        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) { super(itemView); }
    }

    public interface OnUserUnblockListener
    {
        void onUserUnblock(int position);
    }

    /**
     * Receives unblock clicks; it is set through setOnUserUnblockListener.
     */
    public OnUserUnblockListener listener;
}
