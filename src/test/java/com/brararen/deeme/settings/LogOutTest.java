package com.brararen.deeme.settings;

import android.content.Intent;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.users.activities.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class of its own: AuthenticationManager, which logs out, keeps the application of the first
 * test in its JVM and starts the front page from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void logsOutFromTheSettingsBackToTheFrontPage() {
        SettingsActivity settings = SettingsTest.open("ann", "secret1");
        SettingsTest.click(settings, settings.getString(R.string.settings_key_support_log_out));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FrontPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNull(PreferenceUtils.getAccountId(settings));
        assertNull(PreferenceUtils.loadAuthToken(settings).access_token);
        // The front page shows its panels again instead of going on to the splash.
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class, next).setup().get();
        TestHost.click(front.findViewById(R.id.button_login));
        TestHost.click(front.findViewById(R.id.button_login_email));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(front).getNextStartedActivity().getComponent().getClassName());
    }
}
