/*
 * The single action an invite controller exposes to begin inviting people.
 */
package com.brararen.deeme.explore.invite.interfaces;

public interface InviteControllerInterface {
    void invitePeople();
}
