/*
 * Checks that an expired access token is refreshed on its own when the home screen loads, and that
 * the user is logged out when the refresh is later refused. The backend starts with a two-second
 * token lifetime. After logging in, the test waits past that lifetime, opens the home screen and
 * compares the stored tokens. It then spends the refresh token from outside the app, waits for the
 * new access token to expire, and resumes the screen to see the redirect and the cleared account.
 */
package com.brararen.deeme.tools.network;

import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.models.network.AuthToken;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @BeforeClass
    public static void startServer() {
        // Access tokens live two seconds.
        TestHost.start("stubs/server/seed.json", "TOKEN_TTL", "2");
    }

    @Test
    public void refreshesAnExpiredAccessTokenAndLogsOutWhenTheRefreshIsRefused() throws Exception {
        // These preferences are set before the home screen is built, so the screen reads them as
        // it starts.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "show_tutorial", false);
        // The inbox shows all friends.
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "inbox_list_type", 1);
        TestHost.logIn("ann", "secret1");
        // The comment connection is made while the token is fresh.
        TestHost.hostBoundServices();
        // Kept so the tokens can be compared after the refresh; it was issued before the sleep
        // below.
        AuthToken expired = PreferenceUtils.loadAuthToken(RuntimeEnvironment.getApplication());
        // 2500 ms is past the two-second lifetime, so this token has expired when the home screen
        // loads.
        Thread.sleep(2500);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // "Cat" appears only once an authorized request has succeeded, which needs a refreshed
        // token here.
        TestHost.await(() -> TestHost.texts(main.getWindow().getDecorView()).contains("Cat"));
        AuthToken current = PreferenceUtils.loadAuthToken(main);
        assertNotNull(current.access_token);
        assertNotEquals(expired.access_token, current.access_token);
        // The refresh token changes as well, so the saved one can no longer be used.
        assertNotEquals(expired.refresh_token, current.refresh_token);

        // Another client spends the refresh token; when the access token has expired again, the
        // user comes back to the home screen, whose refresh is refused, which logs the user out.
        TestHost.api(null, "POST", "oauth/v2/token", "{\"grant_type\":\"refresh_token\",\"client_id\":\"YOUR_CLIENT_ID\","
                + "\"client_secret\":\"YOUR_CLIENT_SECRET\",\"refresh_token\":\""
                + AuthenticationManager.getInstance().getAuthToken().refresh_token + "\"}");
        // The sleep again passes the two-second lifetime, so the next request needs the refresh
        // token that was already spent.
        Thread.sleep(2500);
        // Pausing and resuming makes the home screen refresh again, which triggers the refused
        // token refresh.
        home.pause().resume();
        // Waits until the app starts some activity, then checks that it is the front page.
        TestHost.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(FrontPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(PreferenceUtils.getAccountId(main));
        // The token is still loaded but its access token is null, so the stored credentials were
        // wiped.
        assertNull(PreferenceUtils.loadAuthToken(main).access_token);
    }
}
