/*
 * Checks the onboarding tour and the one-time hints against a seeded backend. One test follows a
 * new account through the tour from the splash screen to the home screen, then shows that an older
 * account gets the tour for existing users. The other test dismisses the broadcast hint, checks
 * that the explore hint fits on screen and goes away once the user has two mutual friends, and
 * checks that the group hint appears once before a post to two friends is sent. The test counts
 * shown dialogs to confirm that hints do not repeat.
 */
package com.brararen.deeme.tutorial;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.activities.SplashActivity;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tutorial.existing.TutorialExistingAdapter;
import com.brararen.deeme.userlists.InboxFragment;
import com.brararen.deeme.userlists.chooser.PostSendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/com/brararen/deeme/tutorial/seed.json");
    }

    /**
     * Swipes to the tour's last page and taps its button; returns the screen it opens.
     */
    private static Intent finish(Intent tour, Class<?> adapter) {
        // setup() drives the activity through create, start and resume, so the pager and its
        // adapter exist before the checks.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tour).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The adapter class tells which tour was opened.
        assertEquals(adapter, pager.getAdapter().getClass());
        // Index 4 is the fifth page, where the finish button is expected.
        pager.setCurrentItem(4);
        TestHost.await(() -> activity.findViewById(R.id.button_finish) != null);
        TestHost.click(activity.findViewById(R.id.button_finish));
        assertTrue(activity.isFinishing());
        // Returns null if tapping finish started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent splash() {
        // Returns where the splash screen sends the user, or null if it starts nothing.
        return shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
    }

    @Test
    public void newAndExistingUsersEndTheTourOnTheHomeScreen() {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        // The first launch after logging in goes to the tour.
        Intent tour = splash();
        assertEquals(TutorialActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), finish(tour, TutorialPagerAdapter.class).getComponent().getClassName());
        // A second splash launch goes straight home, so the tour runs only once.
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());

        // An account made before the tour was new gets the tour for existing users.
        TestHost.logIn("oli", "secret2");
        // The intent comes from the launch helper rather than from the splash screen, so this
        // account reaches the tour without the first-launch path.
        Intent home = finish(ActivityLaunchUtils.getTutorialIntent(RuntimeEnvironment.getApplication()),
                TutorialExistingAdapter.class);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    private static String befriend(String user, String password, String friend) {
        // A token for this user is taken directly from the backend, independent of the app's own
        // login.
        String token = TestHost.token(user, password);
        String friendId = TestHost.userId(token, friend);
        // This makes only one direction of the friendship. The callers repeat the call from the
        // other side, since the hint waits on two friends.
        TestHost.befriend(token, TestHost.userId(token, user), friendId);
        return friendId;
    }

    /**
     * Taps OK on the hint that shows, which must say the given text.
     */
    private static void dismissHint(int text) {
        // Reads the most recently shown dialog, so the hint must be the last dialog opened.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(hint.getContext().getString(text), ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        // android.R.id.button1 is the positive (OK) button of an alert dialog.
        TestHost.click(hint.findViewById(android.R.id.button1));
    }

    @Test
    public void hintsShowOnce() {
        // Opens the home screen on tab index 3 as this user.
        MainActivity main = TestHost.home("dee", "secret5", 3);
        // The count includes the broadcast hint shown on opening, and serves as the baseline for
        // the later checks.
        int dialogs = ShadowDialog.getShownDialogs().size();
        dismissHint(R.string.tutorial_broadcast_text1);
        // Reopening the same tab adds no dialog, which shows the hint is remembered once
        // dismissed.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("active_fragment", 3)).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Explore: shown in the inbox while Dee has fewer than two friends.
        View exploreHint = main.findViewById(R.id.tutorial_explore);
        // Waiting until the view needs no layout makes its height and position final before they
        // are measured.
        TestHost.await(() -> exploreHint.getVisibility() == View.VISIBLE && !exploreHint.isLayoutRequested());
        int[] at = new int[2];
        exploreHint.getLocationInWindow(at);
        // The hint's bottom edge lies within the window's height, so it is shown in full.
        assertTrue(at[1] + exploreHint.getHeight() <= main.getWindow().getDecorView().getHeight());
        UUID bob = UUID.fromString(befriend("dee", "secret5", "bob"));
        befriend("bob", "secret3", "dee");
        UUID cat = UUID.fromString(befriend("dee", "secret5", "cat"));
        befriend("cat", "secret4", "dee");
        // The inbox pages are children of the first top-level fragment, so each one found is
        // refreshed to pick up the new friends.
        for (Fragment page : main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments()) {
            if (page instanceof InboxFragment) {
                ((InboxFragment) page).onRefresh();
            }
        }
        TestHost.await(() -> exploreHint.getVisibility() == View.GONE);
        // The preference flips to false once the hint has served its purpose.
        assertFalse(PreferenceUtils.getBoolean(main, "explore_tutorial"));

        // Groups: sending one post to two friends first suggests a group.
        Post post = new Post();
        post.type = PostType.IMAGE;
        PostSendActivity send = Robolectric.buildActivity(PostSendActivity.class, ActivityLaunchUtils
                .getPostSendActivityIntent(main, post, new ArrayList<>(Arrays.asList(bob, cat)), new ArrayList<UUID>()))
                .setup().get();
        // The first tap shows the group suggestion instead of sending, so the activity stays open.
        TestHost.click(send.findViewById(R.id.fab));
        assertFalse(send.isFinishing());
        dismissHint(R.string.group_tutorial_message);
        TestHost.click(send.findViewById(R.id.fab));
        assertTrue(send.isFinishing());
        // Since the baseline only the group hint was added; the explore hint is a view, not a
        // dialog.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
