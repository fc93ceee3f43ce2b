package com.brararen.deeme.tools.network;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.AuthToken;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
        TestHost.expireTokensAfter(2);
    }

    /**
     * The password grant's tokens are kept; once the access token has expired, the next call gets
     * a 401, and the client's authenticator refreshes the token and repeats the call.
     */
    @Test
    public void expiredAccessTokenIsRefreshedOnA401() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        User ann = TestHost.logIn("ann", "secret1");
        AuthToken first = PreferenceUtils.loadAuthToken(app);
        assertNotNull(first.access_token);
        assertNotNull(first.refresh_token);

        Thread.sleep(2500);
        User me = app.getUserDataManager().getUserFromServer(ann.id).toBlocking().first();
        assertEquals("ann", me.username);
        AuthToken refreshed = PreferenceUtils.loadAuthToken(app);
        assertNotEquals(first.access_token, refreshed.access_token);
        assertNotEquals(first.refresh_token, refreshed.refresh_token);
        assertEquals(refreshed.getAuthHeader(), AuthenticationManager.getInstance().getAuthToken().getAuthHeader());
    }
}
