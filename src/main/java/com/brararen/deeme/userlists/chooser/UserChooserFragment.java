/*
 * Recipient picker that wires a ChooserController to friend and group models and to the inflated
 * chooser view, and exposes the current selection to PostSendActivity. Preselected user and group
 * ids arrive as arguments on first creation and are written to the saved state on rotation, so the
 * controller is seeded from whichever one applies. The view is attached to the controller in
 * onCreateView and detached in onDestroyView, and onResume asks the controller to refresh its
 * data. Through the fragment interface, the controller can toggle the group-creation menu item,
 * trigger sending or sharing, and report errors.
 */
package com.brararen.deeme.userlists.chooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.WrappedDeemeService;
import com.brararen.deeme.tools.post.PostUtils;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserControllerInterface;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserFragmentInterface;
import com.brararen.deeme.userlists.chooser.interfaces.ChooserViewInterface;
import com.brararen.deeme.userlists.providers.FriendModel;
import com.brararen.deeme.userlists.providers.GroupModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserChooserFragment extends BaseFragment implements ChooserFragmentInterface {

	public static final String SCREEN_NAME = "Select Recipients";

	public static final String EXTRA_PRESELECTED_USERS = "users";
	public static final String EXTRA_PRESELECTED_GROUPS = "groups";

	private ChooserViewInterface mainView;
	private FriendModel provider;

	private ChooserControllerInterface friendsController;
	private MenuItem groupCreateMenuItem;

	/**
	 * Both lists must be non-null, because each is copied into an ArrayList so it can be stored as
	 * Serializable in the arguments.
	 */
	public static Fragment newInstance(List<UUID> users, List<UUID> groups) {
		UserChooserFragment userChooserFragment = new UserChooserFragment();

		Bundle bundle = new Bundle();

		bundle.putSerializable(EXTRA_PRESELECTED_USERS, new ArrayList<UUID>(users));
		bundle.putSerializable(EXTRA_PRESELECTED_GROUPS, new ArrayList<UUID>(groups));

		userChooserFragment.setArguments(bundle);

		return userChooserFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		this.screenName = SCREEN_NAME;

		// The models and the controller are rebuilt on every creation, so the selection survives
		// only through the bundles read below.
		UUID currentAccount = PreferenceUtils.getAccountId(getActivity());

		//Model parts

		WrappedDeemeService service = AuthorizedNetworkManager.getInstance().getServiceWrapper();

		this.provider = new FriendModel(currentAccount, getDatabaseHelper(), service, getBaseApplication().getUserDataManager());
		GroupModel groupProvider = new GroupModel(currentAccount, getDatabaseHelper(), service, getBaseApplication().getUserDataManager());

		//The view model
		this.friendsController = new ChooserController(this, provider, groupProvider, getBaseApplication().getUserDataManager().getUserObservable());

		//Set preselected users and groups, if any
		if (savedInstanceState == null) {
			// Arguments and saved state use the same users and groups keys, which lets either
			// bundle seed the controller.
			friendsController.setUserSelection((List<UUID>) getArguments().getSerializable(EXTRA_PRESELECTED_USERS));
			friendsController.setGroupSelection((List<UUID>) getArguments().getSerializable(EXTRA_PRESELECTED_GROUPS));
		} else {
			friendsController.setUserSelection((List<UUID>) savedInstanceState.getSerializable(EXTRA_PRESELECTED_USERS));
			friendsController.setGroupSelection((List<UUID>) savedInstanceState.getSerializable(EXTRA_PRESELECTED_GROUPS));

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs each time the screen returns to the foreground, not only the first time, so the
		// lists are refreshed after the user comes back.
		friendsController.updateData();
	}

	/**
	 * Parses the recentFriendsCount preference and falls back to the default_recent_friends_value
	 * resource. Integer.parseInt throws NumberFormatException if the stored string is not a plain
	 * integer.
	 */
	private int getRecentCount() {
		String defaultValue = getResources().getString(R.string.default_recent_friends_value);

		String recentCountString = PreferenceUtils.getString(getActivity(), "recentFriendsCount", defaultValue);

		return Integer.parseInt(recentCountString);
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_user_select, menu);
		groupCreateMenuItem = menu.findItem(R.id.action_create_group);
		// The item stays hidden until the controller calls updateGroupMenuItemVisibility. The
		// custom action view needs its own click listener, because clicks on an action view do not
		// reach onOptionsItemSelected.
		groupCreateMenuItem.setVisible(false);
		groupCreateMenuItem.setActionView(R.layout.menu_item_send_group);
		groupCreateMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGroupClicked();
			}
		});
	}

	private void onGroupClicked() {
		// Groups are capped at 50 selected users. A selection of 51 shows the group_too_big
		// message with 50 filled in, while 50 or fewer opens the confirmation dialog.
		if (getSelectedUsers().size() > 50) {
			if (getActivity() != null) {
				((BaseActivity)getActivity()).showMessage(getString(R.string.group_too_big, 50));
			}
		}
		else {
			showCreateGroupDialog();
		}
	}

	@Override
	public void updateGroupMenuItemVisibility(boolean visibility) {
		this.groupCreateMenuItem.setVisible(visibility);
	}

	private void showCreateGroupDialog() {

		Dialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
				.setTitle(R.string.title_dialog_create_group)
				.setMessage(R.string.text_dialog_create_group)
				.setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						((BaseActivity)(getActivity())).showProgress();
						friendsController.createGroup();
					}
				})
				.setNeutralButton(R.string.action_cancel, null)
				.create();

		dialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// The selections are copied into ArrayLists so they are Serializable, rather than storing
		// the controller's own lists.
		outState.putSerializable(EXTRA_PRESELECTED_USERS, new ArrayList<UUID>(friendsController.getSelectedUsers()));
		outState.putSerializable(EXTRA_PRESELECTED_GROUPS, new ArrayList<UUID>(friendsController.getSelectedGroups()));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_user_chooser, container, false);

		// The root of fragment_user_chooser must implement ChooserViewInterface, or this cast
		// throws ClassCastException.
		mainView = (ChooserViewInterface) view;

		friendsController.setView(mainView);
		return view;
	}


	@Override
	public void onDestroyView() {
		//Detach the view from the controller
		friendsController.setView(null);

		// super runs after the detach, so the controller stops pushing updates into a view that is
		// being torn down.
		super.onDestroyView();
	}


	public List<UUID> getSelectedUsers() {
		return friendsController.getSelectedUsers();
	}

	public List<UUID> getSelectedGroups() {
		return friendsController.getSelectedGroups();
	}

	public boolean isBroadcastSelected() {
		return friendsController.isBroadcastSelected();
	}

	@Override
	public void savePost() {
		// Shares the post as a JPEG through the system chooser instead of sending it in the app.
		// The host must be a PostSendActivity, because the post is taken from it.
		FlurryAgent.logEvent("send_mms_other");

		Post post = (Post) ((PostSendActivity) getActivity()).getPost();

		PostUtils postUtils = new PostUtils(getContext(), getBaseApplication().getFontsManager(), post, null, null);
		Uri uri = postUtils.getPostUriForSending(getContext(), post);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// Lets the receiving app read the content URI without holding a permission of its own.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/jpeg");
		getContext().startActivity(Intent.createChooser(shareIntent , getContext().getString(R.string.title_send_to_non_deeme_user)));
	}

	/**
	 * Goes through PostSendActivity.sendPost, so the same empty-selection check, tutorial check
	 * and double-send guard apply.
	 */
	@Override
	public void send() {
		((PostSendActivity)getActivity()).sendPost();
	}

	@Override
	public void showError(Throwable error) {
		// Once the fragment has no activity, both hiding progress and reporting the error are
		// skipped.
		if (getActivity() != null) {
			getBaseActivity().hideProgress();
			getBaseApplication().sendError(error);
		}
	}
}
