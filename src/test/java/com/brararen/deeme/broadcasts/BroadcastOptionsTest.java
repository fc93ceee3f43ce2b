/*
 * Opens a broadcast by id in the single view and drives its more-options menu against the seeded
 * backend: the owner's own broadcast is shared, saved and deleted, and another user's is shared,
 * saved and reported. choose picks options by their text, while shares and saves are common steps
 * that check the chooser's stream and the save toast. open and broadcastOf are also used by the
 * other broadcast tests.
 */
package com.brararen.deeme.broadcasts;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.broadcasts.single.BroadcastActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastOptionsTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/broadcasts-seed.json");
    }

    @Test
    public void ownBroadcastIsSharedSavedAndDeleted() throws Exception {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        // Ann's newest broadcast, so the menu is the owner's, the one that offers Delete.
        String id = broadcastOf("ann");
        BroadcastActivity single = open(id, 0);

        shares(single);
        saves(single);

        choose(single, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen is awaited to finish after the confirm, before the backend is checked.
        TestHost.await(single::isFinishing);
        String token = TestHost.token("ann", "secret1");
        // TestHost.api fails its assertion on a status of 300 or more and puts the status in the
        // message, so this checks that the post now answers 404.
        AssertionError gone = assertThrows(AssertionError.class, () -> TestHost.api(token, "GET", "api/v1/posts/" + id, null));
        assertTrue(gone.getMessage(), gone.getMessage().contains("answered 404"));
    }

    @Test
    public void othersBroadcastIsSharedSavedAndReported() throws Exception {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        BroadcastActivity single = open(broadcastOf("dee"), 0);

        shares(single);
        saves(single);

        choose(single, "Report as inappropriate");
        // Reporting starts a sendto mail intent whose subject is built from the owner's username.
        Intent mail = shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("abuse@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("dee have been acting bad", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static void shares(BroadcastActivity single) throws Exception {
        choose(single, "Share");
        // The chooser may be started only after main-looper work, so the looper is run until it
        // appears rather than read at once.
        TestHost.await(() -> shadowOf(single).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(single).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Reading through TestHost.shared first runs the checks for an intent that leaves the app;
        // a non-empty stream shows that bytes reach the receiving app.
        assertTrue(TestHost.shared(chooser).length > 0);
    }

    private static void saves(BroadcastActivity single) {
        choose(single, "Save to gallery");
        // Saving is done once this toast appears.
        TestHost.await(() -> "Saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the broadcast by id, as a notification does; view state 1 shows its comments.
     */
    static BroadcastActivity open(String id, int viewState) {
        // The id must be a UUID string, or UUID.fromString throws before any screen is built.
        BroadcastActivity single = Robolectric.buildActivity(BroadcastActivity.class, ActivityLaunchUtils
                .getSingleBroadcastActivityIntent(RuntimeEnvironment.getApplication(), UUID.fromString(id), viewState))
                .setup().get();
        // The post fragment may be added only after setup, so it is awaited before callers look it
        // up.
        TestHost.await(() -> single.getSupportFragmentManager().findFragmentById(R.id.post) != null);
        return single;
    }

    /**
     * Picks an entry of the broadcast's more-options menu.
     */
    private static void choose(BroadcastActivity single, String option) {
        shadowOf(single).clickMenuItem(R.id.action_more_options);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Starts from the option's index in the full resource array, then prefers the index of the
        // entry with that exact text in the list the dialog shows; if neither has it, the position
        // is -1.
        int position = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.broadcast_more_options))
                .indexOf(option);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (options.getAdapter().getItem(i).toString().equals(option)) {
                position = i;
            }
        }
        options.performItemClick(null, position, position);
    }

    /**
     * The user's newest broadcast, as Ann's phone finds it on the backend.
     */
    static String broadcastOf(String user) {
        // Fetches a new token for ann on each call, looks up the user's id through the profile,
        // and returns the first item of that user's broadcasts list, the newest.
        String ann = TestHost.token("ann", "secret1");
        return TestHost.firstId(ann, "api/v1/profiles/" + TestHost.userId(ann, user) + "/broadcasts");
    }
}
