/*
 * Assigns UserProfileHolder's nine view fields from the given source by resource id, and unbind
 * clears every one of them. findRequiredView fails when an id is missing from the layout. castView
 * turns the found view into the field's declared type. The quoted field names appear in the
 * messages for either failure. The holder calls this through ButterKnife.bind, so field names and
 * ids here must stay in step with its @Bind annotations.
 */
package com.brararen.deeme.users.profile.list;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class UserProfileHolder$$ViewBinder<T extends UserProfileHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_friend_list, "field 'friendList'");
    target.friendList = finder.castView(view, R.id.layout_friend_list, "field 'friendList'");
    view = finder.findRequiredView(source, R.id.image_profile_photo, "field 'imageProfile'");
    target.imageProfile = finder.castView(view, R.id.image_profile_photo, "field 'imageProfile'");
    view = finder.findRequiredView(source, R.id.button_request, "field 'buttonRequest'");
    target.buttonRequest = finder.castView(view, R.id.button_request, "field 'buttonRequest'");
    // The view with id button_request_icon goes into the field buttonSendPost, so the id and the
    // field name differ only here.
    view = finder.findRequiredView(source, R.id.button_request_icon, "field 'buttonSendPost'");
    target.buttonSendPost = finder.castView(view, R.id.button_request_icon, "field 'buttonSendPost'");
    view = finder.findRequiredView(source, R.id.text_user_about, "field 'textDescription'");
    target.textDescription = finder.castView(view, R.id.text_user_about, "field 'textDescription'");
    view = finder.findRequiredView(source, R.id.text_user_website, "field 'textWebsite'");
    target.textWebsite = finder.castView(view, R.id.text_user_website, "field 'textWebsite'");
    view = finder.findRequiredView(source, R.id.text_friend_count, "field 'textFriendCount'");
    target.textFriendCount = finder.castView(view, R.id.text_friend_count, "field 'textFriendCount'");
    view = finder.findRequiredView(source, R.id.text_real_name, "field 'textRealName'");
    target.textRealName = finder.castView(view, R.id.text_real_name, "field 'textRealName'");
    view = finder.findRequiredView(source, R.id.request_progress, "field 'requestProgress'");
    target.requestProgress = finder.castView(view, R.id.request_progress, "field 'requestProgress'");
  }

  /**
   * Nulling every field drops the holder's view references. The holder has to be bound again
   * before any of these views is used.
   */
  @Override public void unbind(T target) {
    target.friendList = null;
    target.imageProfile = null;
    target.buttonRequest = null;
    target.buttonSendPost = null;
    target.textDescription = null;
    target.textWebsite = null;
    target.textFriendCount = null;
    target.textRealName = null;
    target.requestProgress = null;
  }
}
