/*
 * Binds the explore fragment's six annotated view fields to their layout ids, and clears them on
 * unbind. bind finds each required view in the source and casts it to the field's type. Each
 * lookup fails, using the quoted field description, if the view is missing. unbind sets the same
 * six fields back to null.
 */
package com.brararen.deeme.explore;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.explore.lists.ContactFriendsView;
import com.brararen.deeme.explore.lists.FacebookFriendsView;
import com.brararen.deeme.explore.lists.FeaturedView;
import com.brararen.deeme.explore.lists.SuggestionsView;
import com.brararen.deeme.explore.share.ProfileShare;

public class ExploreFragment$$ViewBinder<T extends ExploreFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair reuses the local view variable: first it finds the view by id, then it casts the
   * view and assigns it to the target field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.featured_view, "field 'featuredView'");
    target.featuredView = finder.<FeaturedView>castView(view, R.id.featured_view, "field 'featuredView'");
    view = finder.findRequiredView(source, R.id.suggestions_view, "field 'suggestions'");
    target.suggestions = finder.<SuggestionsView>castView(view, R.id.suggestions_view, "field 'suggestions'");
    view = finder.findRequiredView(source, R.id.facebook_friends, "field 'facebookFriends'");
    target.facebookFriends = finder.<FacebookFriendsView>castView(view, R.id.facebook_friends, "field 'facebookFriends'");
    view = finder.findRequiredView(source, R.id.contact_friends_view, "field 'contactFriends'");
    target.contactFriends = finder.<ContactFriendsView>castView(view, R.id.contact_friends_view, "field 'contactFriends'");
    view = finder.findRequiredView(source, R.id.layout_refresh, "field 'refresh'");
    target.refresh = finder.<SwipeRefreshLayout>castView(view, R.id.layout_refresh, "field 'refresh'");
    view = finder.findRequiredView(source, R.id.share_profile, "field 'profileShare'");
    target.profileShare = finder.<ProfileShare>castView(view, R.id.share_profile, "field 'profileShare'");
  }

  /**
   * Must clear exactly the fields that bind sets, so any newly bound field needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.featuredView = null;
    target.suggestions = null;
    target.facebookFriends = null;
    target.contactFriends = null;
    target.refresh = null;
    target.profileShare = null;
  }
}
