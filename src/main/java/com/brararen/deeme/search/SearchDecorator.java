/*
 * Supplies sticky section headers for a list that shows two user binders back to back: positions
 * below the local binder's item count fall under the first header, and all later positions fall
 * under the second. Header ids and header text are both chosen by that same comparison, so they
 * stay in step. The two titles are read from string resources once, when the object is built.
 */
package com.brararen.deeme.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.users.UserBinder;

public class SearchDecorator implements StickyRecyclerHeadersAdapter<SearchDecorator.HeaderViewHolder> {

    private final UserBinder local;
    private final UserBinder remote;

    private final String localTitle;
    private final String remoteTitle;

    public SearchDecorator(Context context, UserBinder local, UserBinder remote) {
        this.localTitle = context.getString(R.string.title_search_list_friends);
        this.remoteTitle = context.getString(R.string.title_search_list_others);

        this.local = local;
        this.remote = remote;
    }

    @Override
    public long getHeaderId(int position) {
        // Header id 0 marks the local section and 1 the rest; with 3 local items, positions 0 to 2
        // get 0 and position 3 gets 1, and rows sharing an id share one header.
        return position < local.getItemCount() ? 0 : 1;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Sums both sections so the header range covers every row of the two binders.
        return local.getItemCount() + remote.getItemCount();
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        TextView textview = (TextView)holder.itemView.findViewById(R.id.text);
        if (position < local.getItemCount()) {
            textview.setText(localTitle);
        } else {
            textview.setText(remoteTitle);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

}
