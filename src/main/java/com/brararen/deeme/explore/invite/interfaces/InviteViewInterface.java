/*
 * Callback the invite controller uses to make the view start inviting.
 */
package com.brararen.deeme.explore.invite.interfaces;

public interface InviteViewInterface {
    void onInvitePeople();
}
