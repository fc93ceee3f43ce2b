/*
 * Hosts a user's profile page. It reads the user ID from its arguments and, when one is present,
 * wires a ProfileView from its layout to a new ProfileModel and ProfileController. View creation
 * starts the controller's broadcast subscription and fires the first profile and broadcast loads,
 * and pull-to-refresh repeats those loads. onDestroyView lets the controller drop its
 * subscription. The fragment also handles the controller's callbacks for the title, the refresh
 * spinner and opening a broadcast full screen, plus the options-menu actions. Controller calls in
 * the lifecycle and refresh methods are guarded by a non-null user ID, because the controller is
 * built only in that case.
 */
package com.brararen.deeme.users.profile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;
import com.brararen.deeme.users.dialogs.DialogConfirmRemove;
import com.brararen.deeme.users.dialogs.DialogReportUser;
import com.brararen.deeme.users.profile.interfaces.ProfileControllerInterface;
import com.brararen.deeme.users.profile.interfaces.ProfileFragmentInterface;

import java.util.UUID;

import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Fragment containing user profile page.
 */
public class ProfileFragment extends BaseFragment implements ProfileFragmentInterface,
        DialogReportUser.OnReportListener, MainActivity.AppBarLayoutListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Fragment argument key for the user ID.
     */
    public static final String ARG_USER_ID = "user_id";
    /**
     * Filled by the generated binder, which sets it back to null on unbind.
     */
    @Bind(R.id.layout_refresh)
    protected SwipeRefreshLayout refresh;
    private ProfileControllerInterface controller;
    private ProfileView view;
    private UUID userId;
    /**
     * Toggled in onResume and onPause so that showFullScreen ignores taps while the fragment is
     * not resumed.
     */
    private boolean isPaused;

    /**
     * Creates fragment instance.
     */
    public static Fragment getInstance(UUID userId) {
        Fragment f = new ProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER_ID, userId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A missing argument leaves userId null. No controller is then created, and the lifecycle
        // methods skip it.
        userId = (UUID) getArguments().getSerializable(ARG_USER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addAppBarLayoutListener(this);
        }
        if (userId != null) {
            // onResume follows onViewCreated in the fragment lifecycle, so the controller exists
            // here whenever userId is set.
            controller.onResume();
        }
    }

    @Override
    public void onPause() {
        isPaused = true;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeAppBarLayoutListener(this);
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        if (userId != null) {
            view = (ProfileView) parent.findViewById(R.id.content);
            view.setProfileFragment(this);
            ProfileModel model = new ProfileModel(getBaseApplication().getUserDataManager(),
                    getDatabaseHelper(), getBaseApplication().getPostDataManager());
            controller = new ProfileController(view, model, this, userId);
            // Runs before the first loads, so the list state is attached to the view and its
            // change stream is subscribed before those loads begin.
            controller.onViewCreated();
            //load user profile and broadcasts
            controller.loadUser();
            controller.refreshBroadcasts();

            refresh.setColorSchemeResources(R.color.accent);
            refresh.setOnRefreshListener(this);

            // The menu takes part only once there is a user to act on.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (userId != null) {
            controller.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void updateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onReport(String report) {

    }

    @Override
    public void onRefresh() {
        if (userId != null) {
            FlurryAnalytics.sendEvent("pull_to_refresh", "screen", MainActivityFragment.screenNames[4]);
            // The spinner shows at once, and the gesture stays disabled until the controller's
            // loading events call setRefreshing(false).
            refresh.setRefreshing(true);
            refresh.setEnabled(false);
            //load user profile and broadcasts
            controller.loadUser();
            controller.refreshBroadcasts();
        }
    }

    @Override
    public void setRefreshEnabled(boolean isEnabled) {
        refresh.setEnabled(isEnabled);
    }

    @Override
    public void showFullScreen(BroadcastsListView.ItemClick itemClick) {

        // Clicks that arrive while paused are ignored, so no activity is launched from a fragment
        // that is not in front.
        if (!isPaused) {
            View view = itemClick.holder.itemView;
            BroadcastsDataSource source = controller.getDataSource();
            // The data source records which post to open before the activity starts, and the
            // activity gets the source's key to find it.
            source.getBroadcasts().setPostToOpen(itemClick.position);
            Intent intent = ActivityLaunchUtils.getBroadcastsActivityIntent(
                    view.getContext(), 0, source.getKey(), 1);
            // Activity options with the animated thumbnail need API 16, so older devices start the
            // activity without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Bundle options = ActivityLaunchUtils.getAnimatedThumbActivityOptions(view).toBundle();
                view.getContext().startActivity(intent, options);
            } else {
                view.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void setTitle(String title) {
        // Only a top-level fragment sets the activity title, so a nested profile leaves its
        // parent's title alone.
        if (this.getParentFragment() == null && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The null check covers calls that arrive after unbind has cleared the field.
        if (refresh != null) {
            refresh.setRefreshing(isRefreshing);
            // Disabling the gesture during a refresh stops a second pull from starting overlapping
            // loads.
            refresh.setEnabled(!isRefreshing);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // These items are looked up before this fragment inflates its own menu, so the checks act
        // only on items already in the menu.
        if (menu.findItem(R.id.action_block_user) != null) {
            menu.findItem(R.id.action_block_user).setVisible(false);
        }

        if (menu.findItem(R.id.action_unfriend) != null
                && view.getUser() != null && view.getUser().friendshipStatus != 3) {
            menu.findItem(R.id.action_unfriend).setVisible(false);
        }
        // menu_profile is added only when PreferenceUtils.isMe accepts this fragment's user ID.
        if (getActivity() != null && PreferenceUtils.isMe(getActivity(), userId)) {
            inflater.inflate(R.menu.menu_profile, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_profile:
                controller.editProfile();
                break;
            case R.id.action_share_profile: {
                FlurryAgent.logEvent("share_profile");
                controller.shareProfile();
                break;
            }
            case R.id.action_report:
                if (view.getUser() != null) {
                    // Opens an email intent built from the shown user's username and an empty
                    // second argument.
                    Intent emailIntent = ActivityLaunchUtils.getReportEmailIntent(view.getUser().username, "");
                    startActivity(emailIntent);
                }
                break;
            case R.id.action_unfriend: {
                if (view.getUser() != null) {
                    DialogConfirmRemove.getInstance(getContext(), view.getUser(), new DialogConfirmRemove.OnConfirm() {
                        @Override
                        public void onConfirm(User user) {
                            unfriendUser();
                        }
                    }).show();
                }
                break;
            }
        }
        // Always falls through to the superclass, so handled items still return whatever the
        // superclass returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the delete request for the shown user under the stored account ID. On success it
     * removes that user's unseen conversation, sets their friendship status to 0 in place and
     * rebuilds the menu, where 0 is not 3 so the unfriend item hides. It then reloads the profile.
     * Both callbacks check getActivity first because the response can arrive after the fragment
     * has detached.
     */
    private void unfriendUser() {
        DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        UUID accountId = PreferenceUtils.getAccountId(getActivity());
        final User user = view.getUser();
        service.deleteUser(accountId, user.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Response>() {
                    @Override
                    public void onNext(Response item) {
                        if (getActivity() != null) {
                            getBaseApplication().getUnseenPostsDataManager().deleteUnseenConversation(user.id);
                            user.friendshipStatus = 0;
                            getActivity().invalidateOptionsMenu();
                            controller.loadUser();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null) {
                            getBaseApplication().sendError(e);
                        }
                    }
                });
    }
}
