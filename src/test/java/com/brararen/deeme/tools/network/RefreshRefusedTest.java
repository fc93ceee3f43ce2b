package com.brararen.deeme.tools.network;

import android.content.Intent;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshRefusedTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
        TestHost.expireTokensAfter(2);
    }

    /** A refresh token the server no longer takes (400) logs the user out to the front page. */
    @Test
    public void refusedRefreshLogsOut() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        User ann = TestHost.logIn("ann", "secret1");
        useUp(PreferenceUtils.loadAuthToken(app).refresh_token);
        Thread.sleep(2500);
        try {
            app.getUserDataManager().getUserFromServer(ann.id).toBlocking().first();
            fail("the call went through");
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
        }
        assertNull(PreferenceUtils.getAccountId(app));
        assertNull(PreferenceUtils.loadAuthToken(app).refresh_token);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FrontPageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The refresh token is used once elsewhere, so the server forgets it. */
    private static void useUp(String refreshToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("deeme.api") + "oauth/v2/token").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("grant_type=refresh_token&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&refresh_token="
                    + refreshToken).getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
