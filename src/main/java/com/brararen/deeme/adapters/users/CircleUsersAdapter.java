/*
 * Shows users with a tinted avatar and the larger list placeholder. While loading, it inflates a
 * progress row for the trailing loader position.
 */
package com.brararen.deeme.adapters.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;

public class CircleUsersAdapter extends AbstractUserAdapter<AbstractUserAdapter.ViewHolder>
{
    public CircleUsersAdapter(Context context)
    {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewHolder holder;
        // The loader row gets a progress layout. Its optional image and name fields stay null, and
        // the base bind skips this type.
        if (viewType == TYPE_LOADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_progress, parent, false);
            // Loader holders reuse the base ViewHolder type through an empty anonymous subclass.
            holder = new ViewHolder(view) {
            };
        } else {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_circle, parent, false);

            holder = new ViewHolder(itemLayoutView);
        }
        return holder;
    }

    @Override
    protected int getPlaceholderResId() {
        return R.drawable.ic_profile_placeholder_list;
    }

    @Override
    protected boolean shouldTintProfileImage() {
        // Every avatar gets the translucent orange filter the base class reads from resources.
        return true;
    }
}
