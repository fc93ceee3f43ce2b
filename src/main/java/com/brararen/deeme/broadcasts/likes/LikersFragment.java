/*
 * Shows a paged, pull-to-refresh list of the users who liked one post, identified by a UUID in the
 * arguments. onViewCreated builds a user binder with profile and invite buttons, attaches it to
 * the list and registers paging and refresh. Both paths go through onNewPage, which calls
 * getLikers and passes the result to a subscriber. The subscriber reports the total to the parent
 * fragment, replaces the rows on page 1 and appends later pages. A single tap on the list asks a
 * hideable parent to hide its UI.
 */
package com.brararen.deeme.broadcasts.likes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.binders.InvitableUserBinder;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.users.UserBinder;
import com.brararen.deeme.comments.HideableUIFragment;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.abstracts.UpdateLikesNumberListener;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;
import com.brararen.deeme.views.recyclerview.PagedBinderRecyclerView;

import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LikersFragment extends BaseFragment
    implements PagedBinderRecyclerView.PageListener, SwipeRefreshLayout.OnRefreshListener {

  public static final String ARG_POST_ID = "posId";

  @Bind(R.id.layout_refresh) SwipeRefreshLayout refreshLayout;
  @Bind(R.id.layout_list) PagedBinderRecyclerView list;
  private final ItemListBindAdapter adapter = new ItemListBindAdapter();
  private UUID postId;
  private UserBinder userBinder;
  private DeemeService service;

  /**
   * The post id is stored as a Serializable argument; onViewCreated reads it back with the same
   * key.
   */
  public static LikersFragment newInstance(UUID posid) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_POST_ID, posid);
    LikersFragment fragment = new LikersFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_likers, container, false);
  }

  @Override public void onViewCreated(View parent, Bundle savedInstanceState) {
    super.onViewCreated(parent, savedInstanceState);

    UUID userid = PreferenceUtils.getAccountId(getContext());
    userBinder = new InvitableUserBinder(userid, adapter, R.layout.item_user_horizontal_invitable,
        R.id.button_invite);
    userBinder.addItemButton(R.id.image_user, new AbstractItemBinder.OnItemButtonClickListener<User>() {
      @Override public void onItemButtonClicked(User item, View view, int position) {
        Intent intent = ActivityLaunchUtils.getProfileActivityIntent(getContext(), item.id);
        startActivity(intent);
      }
    });
    userBinder.addItemButton(R.id.button_invite, new AbstractItemBinder.OnItemButtonClickListener<User>() {
      @Override public void onItemButtonClicked(final User user, View view, final int position) {
        // Disabling the clicked button blocks repeat taps while the friend request runs.
        view.setEnabled(false);
        UUID userId = PreferenceUtils.getAccountId(getActivity());
        // The old status is kept so onError can restore it. onNext instead stores whatever status
        // the server returns.
        final int lastFriendshipStatus = user.friendshipStatus;
        // temporary status while the request runs
        user.friendshipStatus = -1;
        adapter.notifyItemChanged(position);
        // Results are observed on the main thread because both callbacks touch the adapter.
        AuthorizedNetworkManager.getInstance()
            .getServiceWrapper()
            .addFriend(userId, user.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Integer>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable error) {
                getBaseApplication().sendError(error);
                user.friendshipStatus = lastFriendshipStatus;
                adapter.notifyItemChanged(position);
              }

              @Override public void onNext(Integer integer) {
                user.friendshipStatus = integer;
                adapter.notifyItemChanged(position);
              }
            });
      }
    });
    adapter.addBinder(userBinder);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
    list.setPageListener(this);
    setUpTouch();
    postId = (UUID) getArguments().getSerializable(ARG_POST_ID);
    service = AuthorizedNetworkManager.getInstance().getService();
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeResources(R.color.accent);
  }

  @Override public boolean onNewPage(long pageToLoad) {
    // Swipe-to-refresh is disabled while a page loads, so a swipe cannot start a second request;
    // onNext and onError turn it back on.
    refreshLayout.setEnabled(false);
    refreshLayout.setRefreshing(true);
    service.getLikers(postId, pageToLoad).observeOn(AndroidSchedulers.mainThread()).subscribe(getSubscriber());
    return true;
  }

  @NonNull private SimpleSubscriber<PagedItems<User>> getSubscriber() {
    return new SimpleSubscriber<PagedItems<User>>() {
      // The parent fragment must implement UpdateLikesNumberListener or this cast throws. The
      // total is reported before the activity check runs.
      @Override public void onNext(PagedItems<User> item) {
        ((UpdateLikesNumberListener) getParentFragment()).onUpdateLikesNumber(item.total);
        // A response can arrive after the fragment has left its activity, so the UI is only
        // touched while getActivity is non-null.
        if (getActivity() != null) {
          refreshLayout.setEnabled(true);
          refreshLayout.setRefreshing(false);
          // Paging bounds are reset from each response's total and page size.
          list.setUpPaging(item.total, item.itemsPerPage);
          list.notifyLoadingComplete();
          // Page 1 replaces the data set, so a refresh, which asks for page 1, drops the old rows.
          // Page 2 appends its users after those of page 1.
          if (item.page == 1) {
            userBinder.setDataSet(item.items);
          } else {
            userBinder.getDataSet().addAll(item.items);
          }
          userBinder.notifyDataSetChanged();
        }
      }

      @Override public void onError(Throwable throwable) {
        // Errors are reported only while attached, and the spinner is cleared so the user can
        // retry.
        if (getActivity() != null) {
          refreshLayout.setEnabled(true);
          refreshLayout.setRefreshing(false);
          getBaseApplication().sendError(throwable);
        }
      }
    };
  }

  private void setUpTouch() {
    final GestureDetector detector =
        new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
          @Override public boolean onSingleTapUp(MotionEvent event) {
            // The instanceof check lets this fragment sit under parents that have no UI to hide.
            if (getParentFragment() instanceof HideableUIFragment) {
              ((HideableUIFragment) getParentFragment()).hideUI();
            }
            return true;
          }
        });
    // When the detector reports an event as handled, such as the tap up, onTouch returns true and
    // the list does not process that event itself.
    list.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
      }
    });
  }

  /**
   * A refresh restarts at page 1, which onNext treats as a full replacement.
   */
  @Override public void onRefresh() {
    onNewPage(1);
  }
}
