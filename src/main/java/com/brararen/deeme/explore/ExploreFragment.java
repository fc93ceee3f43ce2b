/*
 * Explore screen with a profile-share card and lists of featured, suggested, Facebook-friend and
 * contact-friend users. Once the view exists, it reloads the share card from the server, creates
 * the controller and registers the Facebook list with the activity. While resumed, it listens to
 * the activity's app bar and updates contact friends. Pull-to-refresh reloads every section, but
 * it fetches suggestions itself.
 */
package com.brararen.deeme.explore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.explore.lists.ContactFriendsView;
import com.brararen.deeme.explore.lists.FacebookFriendsView;
import com.brararen.deeme.explore.lists.FeaturedView;
import com.brararen.deeme.explore.lists.SuggestionsView;
import com.brararen.deeme.explore.share.ProfileShare;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.UserDataManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExploreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
    MainActivity.AppBarLayoutListener {

  @Bind(R.id.featured_view)
  FeaturedView featuredView;

  @Bind(R.id.suggestions_view)
  SuggestionsView suggestions;

  @Bind(R.id.facebook_friends)
  FacebookFriendsView facebookFriends;

  @Bind(R.id.contact_friends_view)
  ContactFriendsView contactFriends;

  @Bind(R.id.layout_refresh)
  SwipeRefreshLayout refresh;

  @Bind(R.id.share_profile)
  ProfileShare profileShare;

  private User user;

  /**
   * Created in onViewCreated; onRefresh relies on it being set.
   */
  private ExploreController controller;

  public static Fragment getInstance() {
    return new ExploreFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_explore, container, false);
  }

  @Override
  public void onViewCreated(View parent, Bundle savedInstanceState) {
    super.onViewCreated(parent, savedInstanceState);

    refreshProfileShare();
    setupSuggestions();

    refresh.setColorSchemeResources(R.color.accent);
    refresh.setOnRefreshListener(this);

    registerFacebookCallback();
  }

  /**
   * Casts the host to MainActivity, so this fragment depends on being hosted by that activity.
   */
  private void registerFacebookCallback() {
    ((MainActivity) getActivity()).registerFacebookCallback(facebookFriends);
  }

  private void setupSuggestions() {
    controller = new ExploreController();
  }

  @Override
  public void onResume() {
    super.onResume();

    ((MainActivity) getActivity()).addAppBarLayoutListener(this);
    // Runs on every resume, not just once, using the application's shared user data manager.
    contactFriends.update(getBaseApplication().getUserDataManager());
  }

  /**
   * Removes the app bar listener added in onResume, keeping the add and remove calls paired.
   */
  @Override
  public void onPause() {
    super.onPause();

    ((MainActivity) getActivity()).removeAppBarLayoutListener(this);
  }

  @Override
  public void onRefresh() {
    // Labels the event with entry 3 of MainActivityFragment.screenNames.
    FlurryAnalytics.sendEvent("pull_to_refresh", "screen",
        MainActivityFragment.screenNames[3]);
    // Disabling the layout blocks another pull until the suggestions request ends; onNext and
    // onError both turn it back on.
    refresh.setRefreshing(true);
    refresh.setEnabled(false);

    refreshProfileShare();
    facebookFriends.refreshData();
    contactFriends.refreshData();
    featuredView.refreshData();
    // Requests page 1 of suggestions for the current account on the computation scheduler, and
    // delivers the result on the main thread because the handlers touch views.
    suggestions.showLoadingProgress();
    controller.getSuggestedUsers(PreferenceUtils.getAccountId(getActivity()), 1)
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SimpleSubscriber<PagedItems<User>>() {
          @Override
          public void onError(Throwable e) {
            // The fragment may have no activity when the result arrives; in that case views are
            // left alone.
            if (getActivity() == null) return;
            refresh.setRefreshing(false);
            refresh.setEnabled(true);
            // Restores the refresh control first, then reports the error through the application.
            getBaseApplication().sendError(e);
          }

          @Override
          public void onNext(PagedItems<User> suggestedUsers) {
            if (getActivity() == null) {
              return;
            }
            suggestions.onItemsLoaded(suggestedUsers);
            refresh.setRefreshing(false);
            refresh.setEnabled(true);
          }
        });
  }

    /**
     * Gives the share card the data manager, fetches the current user from the server and reloads
     * the card when the user arrives; errors go to the base subscriber.
     */
    private void refreshProfileShare() {
        UserDataManager userDataManager = getBaseApplication().getUserDataManager();
        profileShare.setUserDataManager(userDataManager);
        userDataManager.getUserFromServer(PreferenceUtils.getAccountId(getContext()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<User>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(User userFromServer) {
                        profileShare.reloadData();
                    }
                });
    }

    /**
     * App bar callback that turns pull-to-refresh on or off as the activity requests.
     */
    @Override
  public void setRefreshEnabled(boolean enabled) {
    refresh.setEnabled(enabled);
  }
}
