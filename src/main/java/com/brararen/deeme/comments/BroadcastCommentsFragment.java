/*
 * Broadcast variant of the comments screen. It inflates its own layout, uses
 * BroadcastCommentBinder, and stacks the reversed list from its end. New comments with a null
 * messageId are passed to the parent, which must be a BroadcastFragment. Because the binder is a
 * BroadcastCommentBinder, the base class never hides this list when it is empty.
 */
package com.brararen.deeme.comments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.comments.BroadcastCommentBinder;
import com.brararen.deeme.binders.comments.CommentBinder;
import com.brararen.deeme.broadcasts.single.BroadcastFragment;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.data.UserDataManager;

public class BroadcastCommentsFragment extends AbstractCommentsFragment {

    /**
     * Has the same value as the base key, so the base onCreate reads the post that getInstance
     * stores.
     */
    private static final String ARG_POST = "post";

    /**
     * Create a new instance showing the comments of the given post.
     */
    public static BroadcastCommentsFragment getInstance(Post post) {
        BroadcastCommentsFragment fragment = new BroadcastCommentsFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_POST, post);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments_broadcast, container, false);
        return view;
    }

    /**
     * Runs after the base creates the reversed vertical manager, adding stack-from-end. It then
     * scrolls to the index given by the binder's item count at setup time.
     */
    @Override
    protected void setLayoutManager(int size) {
        super.setLayoutManager(size);
        layoutManager.setStackFromEnd(true);
        layoutManager.scrollToPosition(size);
    }

    /**
     * Returns the broadcast binder, which the base class checks in setListVisibility to keep the
     * list visible.
     */
    @Override
    protected CommentBinder createAdapter(ItemListBindAdapter adapter, UserDataManager userDataManager) {
        return new BroadcastCommentBinder(adapter, post, userId, userDataManager);
    }

    /**
     * No item decoration for broadcast comments, the same as the base default.
     */
    @Override
    protected void setItemDecorator(RecyclerView list) {

    }

    /**
     * Throws ClassCastException if the parent fragment is not a BroadcastFragment.
     */
    @Override
    protected void onNewCommentWritten(Comment comment) {
        ((BroadcastFragment)getParentFragment()).onNewCommentWritten();
    }
}
