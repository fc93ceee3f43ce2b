/*
 * Shows the comments of one post passed in the arguments, with a message input that stays hidden
 * until the chat button is tapped. getInstance stores the post under the "post" key, onCreateView
 * inflates the comments layout, and onViewCreated wires the chat button to showInput after the
 * superclass call. hideInput closes the input whenever the fragment stops being visible to the
 * user, and onResume reports the parent fragment's visibility through publishViewPost.
 */
package com.brararen.deeme.comments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Post;

public class PostCommentsFragment extends AbstractCommentsFragment {

    @Bind(R.id.new_message_holder)
    protected View messageHolder;

    @Bind(R.id.message_text)
    protected EditText messageText;

    @Bind(R.id.button_show_chat)
    protected ImageButton showChat;

    /**
     * The post travels in the arguments bundle under the key "post", so it is still there when the
     * system re-creates the fragment.
     */
    public static PostCommentsFragment getInstance(Post post) {
        PostCommentsFragment instance = new PostCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("post", post);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops the anonymous listener, which holds a reference to this fragment, before the view
        // is torn down.
        showChat.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent fragment is cast to BaseFragment, so this fragment must be nested in one; a
        // missing parent would make the call throw.
        publishViewPost(((BaseFragment) getParentFragment()).isVisibleToUserAndResumed());
    }

    /**
     * Returns true only when it changed something; both VISIBLE and INVISIBLE count as showing and
     * are set to GONE.
     */
    public boolean hideInput() {
        if (messageHolder.getVisibility() != View.GONE) {
            messageHolder.setVisibility(View.GONE);
            messageText.clearFocus();
            return true;
        }
        return false;
    }

    public void showInput() {
        messageHolder.setVisibility(View.VISIBLE);
        messageText.requestFocus();
        // The focus request above makes messageText the view the soft keyboard attaches to;
        // SHOW_IMPLICIT asks for it without forcing it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            hideInput();
        }
    }

    @Override
    protected void setUpNameMentions() {
    }
}
