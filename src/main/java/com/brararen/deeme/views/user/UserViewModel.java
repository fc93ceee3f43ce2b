/*
 * Styles one user's invite button from that user's friendship status and profile visibility,
 * setting its visibility, label, leading icon and enabled state. The view model holds only the
 * user. The caller passes in the button and the signed-in user's id on each call, so one instance
 * can style any button given to it.
 */
package com.brararen.deeme.views.user;

import android.view.View;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.models.User;

import java.util.UUID;

public class UserViewModel {
    private final User user;

    public UserViewModel(User user) {
        this.user = user;
    }

    public void setInviteButtonState(TextView buttonInvite, UUID currentUserId) {
        // The viewer's own row gets no button; user.id must be non-null because equals is called
        // on it.
        if (user.id.equals(currentUserId)) {
            buttonInvite.setVisibility(View.GONE);
        } else {
            buttonInvite.setVisibility(View.VISIBLE);
            // Every case sets icon, text and enabled state, so a button styled in an earlier call
            // keeps nothing from it.
            switch (user.friendshipStatus) {
                // -1 leaves the button visible but empty and disabled.
                case -1:
                    buttonInvite.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    buttonInvite.setText(null);
                    buttonInvite.setEnabled(false);
                    break;
                case 1: // user is awaiting friend request
                    buttonInvite.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // The same status reads as following for public profiles and requested for
                    // private ones.
                    if (user.isProfilePublic) {
                        buttonInvite.setText(R.string.text_following);
                    } else {
                        buttonInvite.setText(R.string.button_requested);
                    }
                    buttonInvite.setEnabled(false);
                    break;
                case 2: // user is awaiting respond to friend request
                    buttonInvite.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    buttonInvite.setText(R.string.button_accept);
                    buttonInvite.setEnabled(true);
                    break;
                case 3: // user is already friend
                    buttonInvite.setText(R.string.button_friend);
                    // Only this state and the default put an icon in the left drawable slot.
                    buttonInvite.setCompoundDrawablesWithIntrinsicBounds(
                            buttonInvite.getResources().getDrawable(R.drawable.ic_done_24dp),
                            null, null, null);
                    buttonInvite.setEnabled(false);
                    break;
                // Any status not listed, such as 0, lands here and offers an enabled follow or
                // request action.
                default: // user has not been asked yet
                    buttonInvite.setCompoundDrawablesWithIntrinsicBounds(
                            buttonInvite.getResources().getDrawable(R.drawable.ic_add_white_24dp),
                            null, null, null);
                    if (user.isProfilePublic) {
                        buttonInvite.setText(R.string.button_follow);
                    } else {
                        buttonInvite.setText(R.string.button_request);
                    }
                    buttonInvite.setEnabled(true);
                    break;
            }
        }
    }
}
