/*
 * Holds the profile's posts and appends them after the existing items whenever the adapter
 * rebuilds its list; with no posts set it adds nothing.
 */
package com.brararen.deeme.users.profile.list;

import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.models.Post;

import java.util.List;

public class ProfileBroadcastsDataInterceptor {
    private List<Post> posts;

    public void onSetItems(List<AdapterItem> items) {
        if (posts != null){
            items.addAll(posts);
        }
    }

    /**
     * The list is kept by reference, so later changes to it appear in the next rebuild.
     */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}
