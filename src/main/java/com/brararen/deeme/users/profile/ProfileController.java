/*
 * Mediates between a profile view, a fragment and a model for one user ID, loading that user's
 * profile and broadcasts list. User data arrives from the model as observables delivered on the
 * main thread and goes to userLoaded, which sets the fragment title and passes the user to the
 * view. onViewCreated gives the view the broadcasts list state and subscribes to its change
 * stream, and onDestroyView ends that subscription, so they must be called in that order.
 * Scrolling near the end of the list loads the next page whenever no load is in progress and the
 * list is not complete.
 */
package com.brararen.deeme.users.profile;

import android.support.v7.widget.RecyclerView;

import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.users.profile.interfaces.ProfileControllerInterface;
import com.brararen.deeme.users.profile.interfaces.ProfileFragmentInterface;
import com.brararen.deeme.users.profile.interfaces.ProfileModelInterface;
import com.brararen.deeme.users.profile.interfaces.ProfileViewInterface;

import java.util.UUID;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ProfileController implements ProfileControllerInterface {

    private final ProfileViewInterface view;
    private final ProfileModelInterface model;
    private final ProfileFragmentInterface fragment;
    private UUID userId;
    /**
     * Set in onViewCreated and stays null until then.
     */
    private Subscription subscription;

    public ProfileController(ProfileViewInterface view, ProfileModelInterface model,
                             ProfileFragmentInterface fragment, UUID userId) {
        this.view = view;
        this.model = model;
        this.fragment = fragment;
        this.userId = userId;
        // The view gets its back-reference during construction, so it can call the controller as
        // soon as this constructor returns.
        view.registerController(this);
    }

    @Override
    public void loadUser() {
        // Loads the profile from the network. Errors are only logged by userLoadingError and never
        // reach the view.
        model.loadUser(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<User>() {
                    @Override
                    public void onError(Throwable e) {
                        userLoadingError(e);
                    }

                    @Override
                    public void onNext(User item) {
                        userLoaded(item);
                    }
                });
    }

    @Override
    public void unfollowUser(User user) {
        model.unfollowUser(user);
    }

    @Override
    public void onFriendCountClick(UUID userId, String userName) {
        view.showUserFriends(userId, userName);
    }

    @Override
    public void editProfile() {
        view.showEditProfile();
    }

    @Override
    public void shareProfile() {
        view.onShareProfile();
    }

    @Override
    public void showFullScreen(BroadcastsListView.ItemClick itemClick) {

        // The clicked position is shifted down by one before it goes to the fragment, so list
        // position 5 becomes index 4 in the item that opens full screen.
        BroadcastsListView.ItemClick item = new BroadcastsListView.ItemClick(itemClick.holder, itemClick.position - 1, itemClick.item);
        fragment.showFullScreen(item);
    }

    @Override
    public void refreshBroadcasts() {
        model.refreshBroadcasts(userId);
    }

    @Override
    public void onRequestOrAcceptCallback(UUID accountID, UUID userId, int friendshipStatus) {
        // The menu is invalidated before the model request starts, so it redraws from whatever
        // friendship status the view holds at that moment.
        view.updateOptionsMenu();
        model.addFriend(accountID, userId, friendshipStatus);
    }

    @Override
    public void onViewCreated() {
        final BroadcastsListState state = model.getBroadcasts(userId);
        view.setState(state);
        // Observed on the main thread because the handled branches update views.
        subscription = state.getChangesStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<BroadcastsListStateEvent>() {
                    @Override
                    public void onNext(BroadcastsListStateEvent item) {
                        // event types: 0 and 3 change the list, 1 changes the loading state
                        if (item.type == BroadcastsListStateEvent.TYPE_DATA_CHANGED) {
                            view.updateBroadcasts();
                        } else if (item.type == BroadcastsListStateEvent.TYPE_POST_CHANGED) {
                            view.updateBroadcasts();
                        } else if (item.type == BroadcastsListStateEvent.TYPE_ERROR) {

                        } else if (item.type == BroadcastsListStateEvent.TYPE_LOADING_STATE_CHANGED) {
                            //this is how pull to refresh loading state is set
                            fragment.setRefreshing(state.isRefreshing());
                            // While pull-to-refresh shows its own spinner, the view's loading
                            // indicator is forced off so only one indicator is visible. Otherwise
                            // the indicator follows the state's loading flag.
                            view.setLoading(state.isRefreshing() ? false : state.isLoading());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (userId != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void like(BroadcastsListView.ItemClick item) {
        model.like(userId, (Post) item.item);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Gets the same list state that onViewCreated attached, because the model reuses one data
        // source.
        BroadcastsListState state = model.getBroadcasts(userId);
        if (!state.isLoading() && !state.isCompleted()) {
            int firstVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            // With 100 items, a first visible position above 80 requests the next page. The
            // loading check above stops repeat requests while a page is in flight.
            if (firstVisibleItem > recyclerView.getAdapter().getItemCount() - 20) {
                model.downloadBroadcasts(userId);
            }
        }
    }

    @Override
    public BroadcastsDataSource getDataSource() {
        return model.getDataSource(userId);
    }

    @Override
    public void onResume() {
        view.onResume();
        // Each resume reloads the user from the local database and pushes it to the view again.
        loadUserFromDatabase();
    }

    public void loadUserFromDatabase() {
        model.loadUserFromDatabase(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<User>() {
                    @Override
                    public void onError(Throwable e) {
                        userLoadingError(e);
                    }

                    @Override
                    public void onNext(User user) {
                        userLoaded(user);
                    }
                });
    }

    /**
     * A null user is still passed to the view; only the title update is skipped.
     */
    public void userLoaded(User user) {
        if (user != null) {
            fragment.setTitle(user.username);
        }
        view.onUserLoaded(user);
    }

    public void userLoadingError(Throwable e) {
        e.printStackTrace();
    }
}
