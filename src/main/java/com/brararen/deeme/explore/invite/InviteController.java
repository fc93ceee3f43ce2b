/*
 * Controller for the invite section. It holds the view it was built with, and invitePeople only
 * calls back that view's onInvitePeople, so the view decides how inviting happens.
 */
package com.brararen.deeme.explore.invite;

import com.brararen.deeme.explore.invite.interfaces.InviteControllerInterface;
import com.brararen.deeme.explore.invite.interfaces.InviteViewInterface;

public class InviteController implements InviteControllerInterface {

    private final InviteViewInterface view;

    public InviteController(InviteViewInterface view) {
        this.view = view;
    }

    @Override
    public void invitePeople() {
        view.onInvitePeople();
    }
}
