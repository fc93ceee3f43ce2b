/*
 * Checks how the sync timers are scheduled: each kind (friends, icons, fonts, broadcasts) gets its
 * next-due time stored in preferences and is refreshed once that time passes. The test logs in,
 * opens the home screen and waits for the first due times. It then moves three timers three hours
 * back and resumes the screen, expecting only the overdue kinds to be rescheduled.
 */
package com.brararen.deeme.tools.sync;

import android.content.Context;
import android.content.Intent;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SyncTimerTest {
    /**
     * Also the tolerance dueIn allows on each due time.
     */
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /**
     * Holds when the next sync of each kind (friends, icons, fonts, broadcasts) is due in about the
     * given time from now.
     */
    private static boolean dueIn(Context c, long... expected) {
        long now = System.currentTimeMillis();
        long[] due = {PreferenceUtils.getFriendsSyncTime(c), PreferenceUtils.getIconsSyncTime(c),
                PreferenceUtils.getFontsSyncTime(c), PreferenceUtils.getBroadcastsSyncTime(c)};
        // Only as many kinds are checked as values are passed, in array order. A call with three
        // values leaves the broadcasts time unchecked.
        for (int i = 0; i < expected.length; i++) {
            // For example, with friends expected in 4 * HOUR, a stored time anywhere from now +
            // 3h59m to now + 4h01m passes.
            if (Math.abs(due[i] - now - expected[i]) > MINUTE) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void refreshesEachKindWhenItsIntervalHasPassed() throws Exception {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("active_fragment", 3)).setup();
        // The broadcasts load as their list is first shown, before the timer counts.
        TestHost.await(() -> dueIn(app, 4 * HOUR, 2 * HOUR, 6 * HOUR));
        // The two friends come from the seeded account data, which shows the friends sync ran.
        assertEquals(2, app.getMainDatabase().queryFriends().toBlocking().single().size());
        assertFalse(app.getMainDatabase().queryFonts().toBlocking().single().isEmpty());
        assertFalse(app.getMainDatabase().queryIconPacks().toBlocking().single().isEmpty());

        // Three hours later: the icons and the broadcasts are due, the friends and fonts not yet.
        PreferenceUtils.setFriendsSyncTime(app, PreferenceUtils.getFriendsSyncTime(app) - 3 * HOUR);
        // The broadcasts time is left unchanged; it is checked only in the second wait.
        PreferenceUtils.setIconsSyncTime(app, PreferenceUtils.getIconsSyncTime(app) - 3 * HOUR);
        PreferenceUtils.setFontsSyncTime(app, PreferenceUtils.getFontsSyncTime(app) - 3 * HOUR);
        // Resuming makes the screen check again which kinds are due.
        main.pause().resume();
        // Friends went from 4h to 1h and are not yet due, so they stay at 1h. Icons went from 2h
        // to -1h, were refreshed and return to 2h. Fonts went from 6h to 3h and stay. Broadcasts
        // are next due in 10 minutes.
        TestHost.await(() -> dueIn(app, HOUR, 2 * HOUR, 3 * HOUR, 10 * MINUTE));
    }
}
