/*
 * Drives the profile screens under Robolectric. Each test logs a user in, opens either the home
 * tab's profile page or UserProfileActivity from a link or an id extra, and waits with
 * TestHost.await for the header to fill. It then clicks header views and menu items. Results are
 * checked on screen through texts, visibility and the intents captured by the activity shadow.
 * They are also checked on the service, by fetching the other user and reading its
 * friendshipStatus. The friend test logs in a second account midway and reads that account's view
 * of the same friendship.
 */
package com.brararen.deeme.users.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.PostCreateActivity;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.users.activities.FriendListActivity;
import com.brararen.deeme.users.activities.ProfileEditActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A profile, the user's own on the home tab and another's from a link or an id.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * TestHost.start runs once for the whole class, not once per test, so whatever it sets up is
     * shared by all four tests.
     */
    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    private static UserProfileActivity logInAndOpen(String username, String password, Intent intent) {
        // Logging in comes before hostBoundServices, and both come before the activity is built,
        // so the screen is created only after the login. setup() takes the activity through
        // create, start and resume, so the profile fragment is attached when this returns.
        TestHost.logIn(username, password);
        TestHost.hostBoundServices();
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    /** Opens by id, as the app's lists do. */
    private static UserProfileActivity logInAndOpenById(String username, String password, String other) {
        // The other user's id is looked up through TestHost with a token for the logging-in user.
        // UUID.fromString throws IllegalArgumentException if the returned string is not a UUID.
        UUID id = UUID.fromString(TestHost.userId(TestHost.token(username, password), other));
        return logInAndOpen(username, password, new Intent(RuntimeEnvironment.getApplication(),
                UserProfileActivity.class).putExtra(UserProfileActivity.EXTRA_USER_ID, id));
    }

    private static ProfileView profileView(FragmentActivity activity) {
        // Looks up the fragment added under the tag "tag" and casts its content view to
        // ProfileView. This throws NullPointerException when no such fragment exists, as on an
        // unknown user.
        return (ProfileView) activity.getSupportFragmentManager().findFragmentByTag("tag").getView()
                .findViewById(R.id.content);
    }

    private static User me(String username) {
        // Despite the name, this fetches the named user's profile, not the caller's. It blocks
        // until the observable emits its first value.
        return AuthorizedNetworkManager.getInstance().getService().getUserProfile(username).toBlocking().first();
    }

    private static int status(String username) {
        // The status comes from a fresh fetch, so it reflects the service rather than what the
        // screen shows.
        return me(username).friendshipStatus;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(R.id.content).findViewById(id);
        // A missing view gives an empty string, so an await condition polling for text keeps
        // retrying instead of throwing. The cast assumes any view found is a TextView.
        return view == null ? "" : ((TextView) view).getText().toString().trim();
    }

    private static View header(Activity activity, int id) {
        return activity.findViewById(R.id.content).findViewById(id);
    }

    private static void confirm() {
        // Takes the latest dialog Robolectric recorded, checks that it is showing, and presses its
        // positive button. It must follow a click that opens a confirmation, as unfollow and
        // unfriend do.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static Intent started(Activity activity) {
        // Waits until some intent has been started, then takes it off the shadow's queue. Two
        // calls in a row therefore read two successive launches in order.
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ownProfileOnHomeTabShowsDetailsFriendsEditAndSharesCard() throws Exception {
        // PAGE_PROFILE opens the home screen straight on the profile tab, whose views are looked
        // up under main's content view.
        final MainActivity main = TestHost.home("ann", "secret1", MainActivityFragment.PAGE_PROFILE);
        TestHost.await(() -> "Ann".equals(text(main, R.id.text_real_name)));
        // The expected count is read from the service, so the check holds whatever number of
        // friends ann has.
        assertEquals("" + me("ann").friendsCount, text(main, R.id.text_friend_count));
        assertEquals(View.GONE, header(main, R.id.button_request).getVisibility());
        assertEquals("ann", main.getTitle().toString());

        TestHost.click(header(main, R.id.layout_friend_list));
        Intent friends = started(main);
        assertEquals(FriendListActivity.class.getName(), friends.getComponent().getClassName());
        // The friend list must receive the logged-in account's id as stored in preferences.
        assertEquals(PreferenceUtils.getAccountId(main), friends.getSerializableExtra(FriendListActivity.EXTRA_USER_ID));

        shadowOf(main).clickMenuItem(R.id.action_edit_profile);
        assertEquals(ProfileEditActivity.class.getName(), started(main).getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_share_profile);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The card goes out as a JPEG through a chooser, and TestHost.shared must return a
        // non-empty array for it.
        assertTrue(TestHost.shared(chooser).length > 0);
    }

    @Test
    public void publicProfileFromUsernameLinkShowsItsBroadcastsAndIsFollowedAndUnfollowed() {
        // A mention in a comment links to user://@dee; the manifest's filter takes it here.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("user://@dee"));
        // Checks that the manifest routes the link to UserProfileActivity, then opens that
        // activity directly with the same intent.
        assertEquals(UserProfileActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        final UserProfileActivity profile = logInAndOpen("ann", "secret1", link);
        TestHost.await(() -> "Dee".equals(text(profile, R.id.text_real_name)));
        assertEquals("dee", profile.getTitle().toString());
        final ProfileView grid = profileView(profile);
        // Waits until both the adapter and the laid-out grid hold at least two rows.
        TestHost.await(() -> grid.getAdapter().getItemCount() >= 2 && grid.getChildCount() >= 2);
        TextView request = (TextView) header(profile, R.id.button_request);
        assertEquals(profile.getString(R.string.button_follow), request.getText().toString());

        // Following flips the button to the following label, and the service then reports status 1
        // for dee.
        TestHost.click(request);
        TestHost.await(() -> profile.getString(R.string.text_following).equals(request.getText().toString()));
        assertEquals(1, status("dee"));

        // A second click asks for confirmation first. After confirming, the label goes back to
        // follow and the status to 0.
        TestHost.click(request);
        confirm();
        TestHost.await(() -> profile.getString(R.string.button_follow).equals(request.getText().toString()));
        assertEquals(0, status("dee"));
    }

    @Test
    public void friendIsMessagedReportedUnfriendedRequestedAndAccepted() {
        // Opened by id. The send-post icon shows here while cat and ann are friends.
        final UserProfileActivity profile = logInAndOpenById("ann", "secret1", "cat");
        TestHost.await(() -> "Cat".equals(text(profile, R.id.text_real_name)));
        assertEquals("2", text(profile, R.id.text_friend_count));
        View sendPost = header(profile, R.id.button_request_icon);
        assertEquals(View.VISIBLE, sendPost.getVisibility());
        // The id that the post screen must receive is read from the user the view loaded.
        UUID catId = (profileView(profile)).getUser().id;

        TestHost.click(sendPost);
        Intent post = started(profile);
        assertEquals(PostCreateActivity.class.getName(), post.getComponent().getClassName());
        // This only checks that the id appears somewhere in the extras' string form, not under
        // which key.
        assertTrue(post.getExtras().toString().contains(catId.toString()));

        shadowOf(profile).clickMenuItem(R.id.action_report);
        Intent report = started(profile);
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        // The subject must begin with the reported username.
        assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("cat"));

        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.toolbar);
        // Unfriend is offered only while the two are friends. After confirming it, the button
        // reads request, the status is 0, and the menu item hides once the menu refreshes.
        assertTrue(toolbar.getMenu().findItem(R.id.action_unfriend).isVisible());
        shadowOf(profile).clickMenuItem(R.id.action_unfriend);
        confirm();
        final TextView request = (TextView) header(profile, R.id.button_request);
        TestHost.await(() -> profile.getString(R.string.button_request).equals(request.getText().toString()));
        assertEquals(0, status("cat"));
        TestHost.await(() -> !toolbar.getMenu().findItem(R.id.action_unfriend).isVisible());

        // Sending a request disables the button and makes the service report status 1.
        TestHost.click(request);
        TestHost.await(() -> profile.getString(R.string.button_requested).equals(request.getText().toString()));
        assertFalse(request.isEnabled());
        assertEquals(1, status("cat"));

        // Logs in again as cat and opens ann's profile. The pending request shows an accept label
        // there, and accepting it brings up the send-post icon.
        final UserProfileActivity catsView = logInAndOpenById("cat", "secret3", "ann");
        final TextView accept = (TextView) header(catsView, R.id.button_request);
        TestHost.await(() -> accept.getText().toString().contains(catsView.getString(R.string.button_accept)));
        TestHost.click(accept);
        TestHost.await(() -> header(catsView, R.id.button_request_icon).getVisibility() == View.VISIBLE);
        // The status is now read from cat's side, and the test expects 3 after accepting.
        assertEquals(3, status("ann"));
    }

    @Test
    public void linkToAnUnknownUserSaysSo() {
        final UserProfileActivity profile = logInAndOpen("ann", "secret1",
                new Intent(Intent.ACTION_VIEW, Uri.parse("user://@nobody")));
        // An unknown username puts the not-found text in the title and adds no profile fragment,
        // so profileView could not be used here.
        TestHost.await(() -> profile.getString(R.string.text_user_not_found).equals(profile.getTitle().toString()));
        assertEquals(null, profile.getSupportFragmentManager().findFragmentByTag("tag"));
    }
}
