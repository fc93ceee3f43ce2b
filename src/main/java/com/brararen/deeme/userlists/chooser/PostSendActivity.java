/*
 * Hosts a UserChooserFragment for picking who receives a Post passed in the intent, and sends the
 * post when the fab is tapped. onCreate reads the post and any preselected user and group ids, and
 * adds the fragment only on first creation so that a recreated activity keeps the restored
 * fragment. sendPost reads the selection back from that fragment, fills in the post's owner,
 * recipients and broadcast flag, logs analytics, and hands the post to PostSendUtils to be saved
 * and sent on an io thread. The activity then returns RESULT_OK and finishes without waiting for
 * the send to complete.
 */
package com.brararen.deeme.userlists.chooser;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import butterknife.OnClick;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.post.PostSendUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostSendActivity extends BaseActivity {

	public static final String EXTRA_POST = "com.brararen.deeme.extra.POST";

	public static final String EXTRA_PRESELECTED_GROUPS = "com.brararen.deeme.extra.GROUP_IDS";
	public static final String EXTRA_PRESELECTED_USERS = "com.brararen.deeme.extra.USER_IDS";

	private Post post;
	/**
	 * Becomes true once a send starts; since the activity finishes right after, it stays true and
	 * any later click is ignored.
	 */
	private boolean isSending = false; //Prevent resending if user double click

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_chooser);

		this.post = getIntent().getParcelableExtra(EXTRA_POST);

		if (savedInstanceState == null) {
			List<UUID> users = (List<UUID>)getIntent().getSerializableExtra(EXTRA_PRESELECTED_USERS);
			List<UUID> groups = (List<UUID>)getIntent().getSerializableExtra(EXTRA_PRESELECTED_GROUPS);

			replaceFragment(R.id.content, UserChooserFragment.newInstance(users, groups), false);
		}
	}

	@OnClick(R.id.fab) public void sendPost() {
		if (!isSending) {

			UserChooserFragment fragment = ((UserChooserFragment)getSupportFragmentManager().findFragmentById(R.id.content));

			ArrayList<UUID> friendIds = new ArrayList<UUID>(fragment.getSelectedUsers());
			ArrayList<UUID> selectedGroupIds = new ArrayList<UUID>(fragment.getSelectedGroups());

			// With no broadcast, no groups and two or more friends, the group tutorial is shown
			// instead of sending while the preference allows it. For example, two selected friends
			// bring up the dialog, and the user must tap the fab again to send.
			if (!fragment.isBroadcastSelected() && selectedGroupIds.isEmpty() && friendIds.size() >= 2 &&
					PreferenceUtils.shouldShowGroupTutorial(this)) {
				showGroupTutorial();
				isSending = false;
			}
			else	if (!fragment.isBroadcastSelected() && friendIds.isEmpty() && selectedGroupIds.isEmpty()) {
				//Can't send to no one!
			}
			else {
				isSending = true;

				FlurryAnalytics.sendPost(post.type.name().toLowerCase(), fragment.isBroadcastSelected(),
						selectedGroupIds.size(), friendIds.size(), post.filter, post.fontName, post.textColor);

				// The owner carries only the current account id; the other User fields are left
				// unset.
				User user = new User();
				user.id = PreferenceUtils.getAccountId(this);

				post.owner = user;

				post.friends = friendIds;
				post.groups = selectedGroupIds;
				post.broadcast = fragment.isBroadcastSelected();

				// Runs after friends, groups and broadcast are set on the post, because
				// sendAnalytics reads post.groups and post.friends.
				sendAnalytics(post, fragment.isBroadcastSelected());

				PostDataManager postDataManager = getBaseApplication().getPostDataManager();
				PostSendUtils postSendUtils = new PostSendUtils(getBaseApplication().getMainDatabase(), postDataManager, AuthorizedNetworkManager.getInstance().getService());

				postSendUtils.saveAndSend(post)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new SimpleSubscriber());

				// The result is set right after subscribing, so the caller sees success even if
				// saving or sending fails later.
				setResult(Activity.RESULT_OK);
				finish();


			}
		}
	}

	private void showGroupTutorial() {
		new android.support.v7.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog)
				.setTitle(R.string.group_tutorial_title)
				.setMessage(R.string.group_tutorial_message)
				.setCancelable(false)
				.setPositiveButton(R.string.tutorial_text_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick (DialogInterface dialogInterface,int i){
						// Tapping OK stores false under the group_tutorial key. The dialog is not
						// cancelable and has only this button, so this is how it closes.
						PreferenceUtils.putBoolean(PostSendActivity.this, "group_tutorial", false);
					}
				})
				.create()
				.show();
	}

	private void sendAnalytics(final Post post, boolean isBroadcast) {
		if (isBroadcast) {
			getBaseApplication().getAnalytics().sendEvent("post", "broadcast", 1);
		}

		// The group_post value is the emitted member count minus the number of groups. For
		// example, a count of 12 for 3 groups logs 9.
		if (post.groups.size() > 0) {
			getBaseApplication().getMainDatabase().getMembersCount(post.groups)
					.subscribe(new SimpleSubscriber<Long>() {

						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
						}

						@Override
						public void onNext(Long groupCount) {
							getBaseApplication().getAnalytics().sendEvent("post", "group_post", groupCount.intValue() - post.groups.size());
						}
					});
		}

		if (post.friends.size() > 0) {
			getBaseApplication().getAnalytics().sendEvent("post", "1to1_post", post.friends.size());
		}
	}

	public Post getPost()
	{
		return post;
	}
}
