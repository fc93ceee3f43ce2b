/*
 * Runs the email login from the front page twice on one screen. A wrong password must show the
 * app's failure snackbar, start nothing and store no account. The right password must store the
 * account and lead through the splash to the home screen. After login the test checks what the
 * splash left behind: the stored username, a launch count of 1, a started registration service
 * and, once the settings sync lands, a topFriendsCount of 8. The server is started once for the
 * class, with no seed file named.
 */
package com.brararen.deeme.users;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.activities.SplashActivity;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.notifications.services.RegistrationIntentService;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.users.activities.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void refusesAWrongPasswordThenLogsInToTheHomeScreen() {
        // The tutorial was already seen on this device, so the splash goes on to the home screen.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "show_tutorial", false);
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        // Two clicks are needed: the first login button, then the email option, which starts
        // LoginActivity.
        TestHost.click(front.findViewById(R.id.button_login));
        TestHost.click(front.findViewById(R.id.button_login_email));

        LoginActivity login = TestHost.next(front, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText("Ann");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret2");
        TestHost.click(login.findViewById(R.id.button_login));
        // A wrong password is refused with the app's message, and the screen stays.
        TestHost.await(() -> login.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(login.getString(R.string.error_login_failed),
                ((TextView) login.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // peekNextStartedActivity only looks, without taking an intent off the queue.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(PreferenceUtils.getAccountId(login));

        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        TestHost.click(login.findViewById(R.id.button_login));

        // Success is detected by the account id being stored, not by a screen change.
        TestHost.await(() -> PreferenceUtils.getAccountId(login) != null);
        TestHost.hostBoundServices();
        SplashActivity splash = TestHost.next(login, SplashActivity.class);
        assertEquals("ann", PreferenceUtils.getString(splash, "username"));
        assertEquals(1, PreferenceUtils.getAppLaunches(splash));
        // The splash must have started RegistrationIntentService among its services, and home must
        // then show 5 tabs.
        assertTrue(startedServices(splash).contains(RegistrationIntentService.class.getName()));
        MainActivity main = TestHost.next(splash, MainActivity.class);
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        // The splash's settings sync has stored the user's settings.
        TestHost.await(() -> "8".equals(PreferenceUtils.getString(main, "topFriendsCount")));
    }

    /**
     * Drains the splash's started-service queue: each getNextStartedService call takes the oldest
     * intent off it, and null ends the loop, so a second call returns an empty list. Names come
     * from each intent's component class.
     */
    private static List<String> startedServices(SplashActivity splash) {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(splash).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
