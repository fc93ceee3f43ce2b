/*
 * Supplies the profile header row by inserting the set user at index 0 of the rebuilt list, or a
 * new blank User when none has been set yet.
 */
package com.brararen.deeme.users.profile.list;

import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.models.User;

import java.util.List;

public class ProfileDataInterceptor {
    private User user;

    public void setUser(User user) {
        this.user = user;
    }

    public void onSetItems(List<AdapterItem> items) {
        if (user == null){
            items.add(0, new User());
        } else {
            items.add(0, user);
        }
    }
}
