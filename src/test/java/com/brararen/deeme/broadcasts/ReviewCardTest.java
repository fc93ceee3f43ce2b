/*
 * Checks the review card on the broadcasts list, which comes once the splash screen has been set
 * up fifteen times after log-in. The first test finds no card after fourteen launches, then one
 * more launch brings it, and two positive answers lead to a store link. The second test opens the
 * card full screen from the list, declines it there, and expects the card gone once the list
 * resumes. Each launch first logs in and then waits for the staff picks to load, so the card
 * checks run on a filled list.
 */
package com.brararen.deeme.broadcasts;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.activities.SplashActivity;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewCardTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/broadcasts-seed.json");
    }

    @Test
    public void cardComesAtTheFifteenthLaunchAndLeadsToTheStore() {
        // Fourteen launches here and one in the next call make fifteen, so the card must not show
        // yet.
        assertNull(launch(14).get().findViewById(R.id.main_text));

        MainActivity main = launch(1).get();
        // The card can come after the list has loaded, so the test waits for it.
        TestHost.await(() -> main.findViewById(R.id.main_text) != null);
        assertEquals("Do you enjoy Deeme?", text(main, R.id.main_text));
        TestHost.click(main.findViewById(R.id.positive_button));
        assertEquals("Would you rate us in the store?", text(main, R.id.sub_text));
        TestHost.click(main.findViewById(R.id.positive_button));
        // Robolectric records the store intent without starting it, so the test reads its data
        // string.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.brararen.deeme", store.getDataString());
    }

    @Test
    public void cardOpenedFullScreenIsTurnedAway() {
        ActivityController<MainActivity> home = launch(15);
        MainActivity main = home.get();
        TestHost.await(() -> main.findViewById(R.id.main_text) != null);
        // The tapped view is the card itself, the parent of its question text; the pager is then
        // built from the intent the tap recorded.
        Gestures.tap((View) main.findViewById(R.id.main_text).getParent());
        BroadcastsPagerActivity pager = Robolectric.buildActivity(BroadcastsPagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestHost.click(pager.findViewById(R.id.negative_button));
        assertEquals("Sorry to hear that", text(pager, R.id.main_text));
        assertEquals(View.GONE, pager.findViewById(R.id.positive_button).getVisibility());

        // Back on the list, the card is gone.
        home.pause();
        pager.finish();
        home.resume();
        TestHost.await(() -> main.findViewById(R.id.main_text) == null);
    }

    /**
     * Starts the app the given number of times after log-in, then opens the broadcasts tab.
     */
    private static ActivityController<MainActivity> launch(int times) {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        // Each set-up splash screen counts as one launch toward fifteen.
        for (int i = 0; i < times; i++) {
            Robolectric.buildActivity(SplashActivity.class).setup();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("active_fragment", 1)).setup();
        // Fay appears among the staff picks, so this waits until the first page has loaded.
        TestHost.await(() -> Gestures.owners(BroadcastsFeedTest.visibleList(main.get())).contains("Fay"));
        return main;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
