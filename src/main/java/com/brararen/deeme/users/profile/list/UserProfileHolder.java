/*
 * Renders a user's profile header and drives the follow, request and accept button against the
 * server. setUser stores the user and runs setUpView. setUpView sets the main button from
 * friendshipStatus, fills photo, bio, website, friend count and name, and then enables or dims the
 * friend list. Button clicks call the authorized network service, and replies are observed on the
 * Android main thread. A reply updates user.friendshipStatus, informs the controller and switches
 * the button to the matching state. Every setup method and listener reads the user field, so
 * setUser must run before anything else.
 */
package com.brararen.deeme.users.profile.list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.Config;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.users.dialogs.DialogUnfollowUser;
import com.brararen.deeme.users.profile.interfaces.ProfileControllerInterface;
import com.brararen.deeme.views.user.CenteredImageSpan;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;

public class UserProfileHolder extends RecyclerView.ViewHolder{
    /**
     * This is the key of the single entry in the addFriend request body; its value is the target
     * user's id as a string.
     */
    public static final String KEY_FRIEND = "friend";
    private final Context context;
    @Bind(R.id.layout_friend_list) LinearLayout friendList;
    @Bind(R.id.image_profile_photo) CircleImageView imageProfile;
    @Bind(R.id.button_request) TextView buttonRequest;
    @Bind(R.id.button_request_icon) ImageView buttonSendPost;
    @Bind(R.id.text_user_about) TextView textDescription;
    @Bind(R.id.text_user_website) TextView textWebsite;
    @Bind(R.id.text_friend_count) TextView textFriendCount;
    @Bind(R.id.text_real_name) TextView textRealName;
    @Bind(R.id.request_progress) ProgressBar requestProgress;
    /**
     * Listeners read this field when they fire, not when they are attached. A listener set for an
     * earlier user therefore acts on the current one.
     */
    private User user;
    private final ProfileControllerInterface controller;

    public UserProfileHolder(Context context, View itemView, ProfileControllerInterface controller) {
        super(itemView);
        this.context = context;
        this.controller = controller;
        // Binding in the constructor fills the @Bind fields before setUser can touch them.
        ButterKnife.bind(this, itemView);
    }

    /**
     * This is reached only for a public profile with status 1. The button stays enabled, and a
     * click opens the unfollow dialog instead of sending a request.
     */
    private void setButtonFollowing() {
        buttonRequest.setText(context.getString(R.string.text_following));
        buttonRequest.setEnabled(true);
        setUnfollowClickListener();
    }

    private void setUnfollowClickListener() {
        buttonRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback's User argument is ignored, and unfollowUser acts on the holder's
                // own user field.
                DialogUnfollowUser.getInstance(context, user, new DialogUnfollowUser.OnUserUnfollow() {
                    @Override
                    public void unfollow(User user) {
                        unfollowUser();
                    }
                }).show();
            }
        });
    }

    private void unfollowUser() {
        // On success the status is reset to 0 locally, the controller is told, and the button goes
        // back to the neutral state. On failure the error is passed through the hosting activity,
        // which requires context to be a BaseActivity.
        AuthorizedNetworkManager.getInstance().getService().deleteUser(PreferenceUtils.getAccountId(context), user.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Response>() {
                    @Override
                    public void onError(Throwable e) {
                        ((BaseActivity) context).getBaseApplication().sendError(e);
                    }

                    @Override
                    public void onNext(Response response) {
                        user.friendshipStatus = 0;
                        controller.unfollowUser(user);
                        setUpButtonNeutral();
                    }
                });
    }

    /**
     * All three steps read the user field, so it must already be set.
     */
    public final void setUpView(){
        setUpMainButton();
        fillUserInfo();
        setUpFriendListButton();
    }

    private void setUpMainButton() {
        // On the signed-in account's own profile, the request button, the send-post icon and the
        // progress bar are all hidden.
        if (PreferenceUtils.isMe(context, user.id)){
            hideMainButton();
        } else {
            // friendship status: 0 none, 1 requested, 2 can accept, 3 friends
            switch (user.friendshipStatus){
                case 0:
                    setUpButtonNeutral();
                    break;

                case 1:
                    setButtonRequested();
                    break;

                case 2:
                    setButtonAcceptable();
                    break;

                case 3:
                    setUpButtonFriends();
                    break;

                // Any other status leaves the buttons as the recycled holder last had them.
                default:
                    break;
            }
        }
    }

    private void fillUserInfo() {
        ImageLoader.getInstance().displayImage(user.profileImageUri, imageProfile);
        textDescription.setText(user.aboutMe);
        // A null or empty website hides the row entirely, and the click listener is attached only
        // when the row is shown.
        if (!TextUtils.isEmpty(user.website)) {
            textWebsite.setText(user.website);
            textWebsite.setVisibility(View.VISIBLE);
            setOnWebsiteClickListener();
        } else {
            textWebsite.setVisibility(View.GONE);
        }
        textFriendCount.setText(Utils.numberToK(user.friendsCount));
        SpannableString screeName = new SpannableString(user.screenName);
        // A user counts as verified either by its own flag or by its id's string form appearing in
        // Config.verified.
        if (user.isVerified || Config.verified.contains(user.id.toString())) {
            // Four spaces are appended and the badge span covers only the second one. For
            // screenName "ann" (length 3), the text is 7 characters long and the span covers index
            // 4 to 5.
            screeName = new SpannableString(user.screenName + "    ");
            CenteredImageSpan imagespan = new CenteredImageSpan(context, R.drawable.ic_verified_96);
            screeName.setSpan(imagespan, user.screenName.length() + 1, user.screenName.length() + 2, 0);
        }
        textRealName.setText(screeName);
    }

    private void setUpFriendListButton() {
        if (isFriendListClickable()){
            setFriendListClickListener();
        } else {
            setFriendListButtonDisabled();
        }
    }

    private void hideMainButton() {
        buttonRequest.setVisibility(View.GONE);
        buttonSendPost.setVisibility(View.GONE);
        requestProgress.setVisibility(View.GONE);
    }

    private void showButtons() {
        buttonRequest.setVisibility(View.VISIBLE);
        buttonSendPost.setVisibility(View.VISIBLE);
        requestProgress.setVisibility(View.VISIBLE);
    }

    /**
     * This is the state for status 0. The button is shown, enabled and wired to send a request,
     * and it is labelled with button_follow for a public profile or button_request for a private
     * one.
     */
    private void setUpButtonNeutral() {
        hideProgressIndicator();
        setRequestClickListener();
        buttonRequest.setVisibility(View.VISIBLE);
        buttonSendPost.setVisibility(View.GONE);
        buttonRequest.setEnabled(true);
        if (user.isProfilePublic){
            setPublicUserButton();
        } else {
            setPrivateUserButton();
        }
    }

    private void setRequestClickListener() {
        buttonRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestOrAccept();
            }
        });
    }

    /**
     * This is the state for status 2. It uses the same request listener, so a click sends
     * addFriend and the reply sets the new state. The label follows the signed-in account's own
     * isProfilePublic preference, not the viewed user's.
     */
    private void setButtonAcceptable() {
        hideProgressIndicator();
        setRequestClickListener();
        buttonRequest.setVisibility(View.VISIBLE);
        buttonSendPost.setVisibility(View.GONE);
        buttonRequest.setEnabled(true);
        buttonRequest.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (PreferenceUtils.getBoolean(context, "isProfilePublic")){
            buttonRequest.setText("+ " + context.getString(R.string.button_add));
        }else {
            buttonRequest.setText("+ " + context.getString(R.string.button_accept));
        }
    }

    /**
     * This is the state for status 1. A public profile moves to the enabled following state. A
     * private one shows a disabled button_requested label, so a second request cannot be sent.
     */
    private void setButtonRequested() {
        hideProgressIndicator();
        buttonRequest.setVisibility(View.VISIBLE);
        buttonSendPost.setVisibility(View.GONE);
        buttonRequest.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (user.isProfilePublic) {
            setButtonFollowing();
        } else {
            buttonRequest.setEnabled(false);
            buttonRequest.setText(context.getString(R.string.button_requested));
        }
    }

    /**
     * This is the state for status 3. The request button is hidden and the send-post icon is
     * shown, wired to open post creation addressed to this user.
     */
    private void setUpButtonFriends() {
        setNewMessageListener();
        hideProgressIndicator();
        buttonRequest.setVisibility(View.GONE);
        buttonSendPost.setVisibility(View.VISIBLE);
        buttonRequest.setEnabled(true);
        buttonRequest.setText(null);
        buttonRequest.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void setNewMessageListener() {
        buttonSendPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<UUID> selected = new ArrayList<>();
                selected.add(user.id);
                // The first list holds the single selected recipient, and the second is passed
                // empty.
                Intent intent = ActivityLaunchUtils.getPostCreateActivityIntent(context,
                        selected,
                        new ArrayList<UUID>());
                context.startActivity(intent);
            }
        });
    }

    private void setOnWebsiteClickListener() {
        textWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openUrlInBrowser(context, user.website);
            }
        });
    }

    private boolean isFriendListClickable() {
        // The user's own profile is always clickable; another user's is clickable only when their
        // friend list is visible.
        return PreferenceUtils.isMe(context, user.id) || user.friendListVisibility;
    }

    private void setFriendListClickListener() {
        friendList.setAlpha(1f);
        friendList.setEnabled(true);
        friendList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.onFriendCountClick(user.id, user.getName());
            }
        });
    }

    private void setFriendListButtonDisabled() {
        // The list is dimmed to 70% opacity and disabled. setFriendListClickListener restores full
        // opacity, which matters because holders are recycled.
        friendList.setAlpha(0.7f);
        friendList.setEnabled(false);
    }

    private void setPublicUserButton(){
        buttonRequest.setText(context.getString(R.string.button_follow));
    }

    private void setPrivateUserButton(){
        buttonRequest.setText(context.getString(R.string.button_request));
        buttonRequest.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void hideProgressIndicator(){
        requestProgress.setVisibility(View.GONE);
    }

    private void requestOrAccept() {
        // INVISIBLE rather than GONE keeps the button's space in the layout while the spinner
        // shows.
        showProgressIndicator();
        AuthorizedNetworkManager.getInstance().getService().addFriend(
                PreferenceUtils.getAccountId(context),
                getFriendRequestStructure())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Map<String, Integer>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the button is rebuilt from the unchanged friendshipStatus,
                        // which also removes the spinner state.
                        hideProgressIndicator();
                        setUpMainButton();
                    }

                    @Override
                    public void onNext(Map<String, Integer> response) {
                        hideProgressIndicator();
                        // The server's reply decides the new status. It is stored on the user
                        // before the controller callback, so both see the same value.
                        int friendshipStatus = response.get("friendshipStatus");
                        buttonRequest.setVisibility(View.VISIBLE);
                        user.friendshipStatus = friendshipStatus;
                        controller.onRequestOrAcceptCallback(PreferenceUtils.getAccountId(context),
                                user.id,
                                friendshipStatus);
                        // Only replies of 1 and 3 change the button. Any other reply leaves it
                        // visible, showing its previous label and listener.
                        switch(friendshipStatus){
                            case 1:
                                setButtonRequested();
                                break;
                            case 3:
                                setUpButtonFriends();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void showProgressIndicator() {
        buttonRequest.setVisibility(View.INVISIBLE);
        requestProgress.setVisibility(View.VISIBLE);
    }

    private Map<String, String> getFriendRequestStructure() {
        // The body has one entry, so for a user whose id is some UUID it maps "friend" to that
        // UUID's toString form.
        HashMap<String, String> friend = new HashMap<>();
        friend.put(KEY_FRIEND, user.id.toString());
        return friend;
    }

    /**
     * Replacing the user rebuilds every view. This matters because a recycled holder still shows
     * the previous user's texts, visibility and enabled state until setUpView runs.
     */
    public void setUser(User user) {
        this.user = user;
        setUpView();
    }
}
