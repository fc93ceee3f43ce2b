/*
 * A layout-backed panel that lets the user invite others. A tap on the invite button is logged to
 * Flurry and passed to an InviteController, which calls back onInvitePeople here to start the
 * invite activity. Setup inflates the layout before binding, because binding looks up the button
 * among the inflated children.
 */
package com.brararen.deeme.explore.invite;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.explore.invite.interfaces.InviteViewInterface;
import com.brararen.deeme.tools.ActivityLaunchUtils;

public class InviteView extends LinearLayout implements InviteViewInterface {

    private Context context;
    /**
     * Built in init with this view as its callback target, so every click returns here through
     * onInvitePeople.
     */
    private InviteController controller;

    public InviteView(Context context) {
        super(context);
        init(context);
    }

    public InviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_explore_invite, this);
        controller = new InviteController(this);
        ButterKnife.bind(this, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the ButterKnife binding once the view leaves the window, so the click listener
        // no longer points at this view.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.button_invite_friends)
    void onInviteClick() {
        FlurryAgent.logEvent("invite_sms");
        controller.invitePeople();
    }

    @Override
    public void onInvitePeople() {
        // Uses the context saved in init, because the invite intent is built and started from it.
        Intent intent = ActivityLaunchUtils.getInvitePeopleIntent(context);
        context.startActivity(intent);
    }
}
