/*
 * Tests logging in from the front page with a Facebook account. An account that no user has linked
 * brings up a dialog with the app's not-linked message and stores no account id. Bob's linked
 * account stores his username, Facebook token and Facebook id, starts SplashActivity and finishes
 * the front page.
 */
package com.brararen.deeme.frontpage;

import android.app.Dialog;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.SplashActivity;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void logsInWithALinkedFacebookAccountOnly() throws Exception {
        // This host has no Google Play services, whose advertising id the Facebook SDK binds to.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        TestHost.click(front.findViewById(R.id.button_login));

        // A Facebook account that no user has linked is refused with the app's message.
        TestHost.click(front.findViewById(R.id.button_login_facebook));
        // TestHost.facebookLogsIn hands the app a login result with this token and Facebook id, as
        // the SDK's login screen would.
        TestHost.facebookLogsIn(front, "fb-token-unknown", "9999");
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notLinked = ShadowDialog.getLatestDialog();
        assertEquals(front.getString(R.string.validation_login_not_linked),
                ((TextView) notLinked.findViewById(android.R.id.message)).getText().toString());
        // The refused login leaves no account stored.
        assertNull(PreferenceUtils.getAccountId(front));
        // Closing the dialog returns to the front page for the second attempt.
        notLinked.dismiss();

        TestHost.click(front.findViewById(R.id.button_login_facebook));
        TestHost.facebookLogsIn(front, "fb-token-bob", "1001");
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        TestHost.await(() -> shadowOf(front).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(front).getNextStartedActivity().getComponent().getClassName());
        // Username, Facebook token and Facebook id are all stored after the accepted login.
        assertEquals("bob", PreferenceUtils.getString(front, "username"));
        assertEquals("fb-token-bob", PreferenceUtils.getString(front, "facebook_token"));
        assertEquals("1001", PreferenceUtils.getString(front, "facebook_id"));
        // Finishing the front page after starting SplashActivity takes it off the back stack.
        assertTrue(front.isFinishing());
    }
}
