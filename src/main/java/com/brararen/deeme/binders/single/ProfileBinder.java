/*
 * Creates and fills the user-profile row for a list adapter, inflating item_user_profile into a
 * UserProfileHolder that carries the context and profile controller given at construction.
 */
package com.brararen.deeme.binders.single;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.list.ListBinder;
import com.brararen.deeme.models.User;
import com.brararen.deeme.users.profile.interfaces.ProfileControllerInterface;
import com.brararen.deeme.users.profile.list.UserProfileHolder;

public class ProfileBinder implements ListBinder {
    private final Context context;
    private final ProfileControllerInterface controller;

    public ProfileBinder(Context context, ProfileControllerInterface controller) {
        this.context = context;
        this.controller = controller;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_profile, parent, false);
        return new UserProfileHolder(context, view, controller);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, AdapterItem item) {
        // The item is cast to User without a check, so this binder may only receive User items. A
        // user whose id is null is not passed to the holder, which keeps whatever it showed
        // before.
        User user = (User) item;
        if (user.id != null) {
            ((UserProfileHolder) holder).setUser(user);
        }
    }

}
