/*
 * Renders posts that have not yet been delivered as list rows, inflating the layout chosen by the
 * caller. Each row switches between a running sending animation and an error panel with the
 * recipients, according to the post's status. The adapter passed in goes to the AbstractItemBinder
 * base, which supplies getItem and the base binding, and row ids come from the post's UUID.
 */
package com.brararen.deeme.binders.post;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.models.Post;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.UUID;

public class UnsentPostInboxBinder extends AbstractItemBinder<Post, UnsentPostInboxBinder.ViewHolder> {

    private final int layoutId;

    public UnsentPostInboxBinder(DataBindAdapter adapter, @LayoutRes int layoutId) {
        super(adapter);
        this.layoutId = layoutId;
    }

    @Override
    public long getItemId(int position) {
        UUID id = getItem(position).id;
        // The id is the UUID's upper 64 bits; a post with a null id gets 0.
        return id == null ? 0 : id.getMostSignificantBits();
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        view.setSelected(true);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        super.bindViewHolder(holder, position);

        // Only statuses 1 and 2 are handled, so for any other value the recycled holder keeps the
        // visibility and recipients text from its previous bind. The sending image's drawable is
        // cast to AnimationDrawable, so the layout must supply an animation there.
        Post unSentPost = getItem(position);
        // status 1: sending, status 2: failed
        if (unSentPost.status == 1) {
            ((AnimationDrawable) holder.sending.getDrawable()).start();
            holder.sending.setVisibility(View.VISIBLE);
            holder.error.setVisibility(View.GONE);
        }
        else if (unSentPost.status == 2) {
            holder.sending.setVisibility(View.GONE);
            holder.error.setVisibility(View.VISIBLE);
            String recipients = unSentPost.recipients;
            holder.recipientsText.setText(recipients);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.sending_animation) ImageView sending;
        @Bind(R.id.error_holder) LinearLayout error;
        @Bind(R.id.text_recipients) TextView recipientsText;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the three annotated fields from itemView through the matching
            // ViewBinder class.
            ButterKnife.bind(this, itemView);
        }
    }
}
