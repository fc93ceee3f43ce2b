package com.brararen.deeme.tools.network;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.models.network.AuthToken;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @BeforeClass
    public static void startServer() {
        // Access tokens live two seconds.
        TestHost.start("stubs/server/seed.json", "TOKEN_TTL", "2");
    }

    @Test
    public void theHomeScreenLoadsWithAnExpiredAccessToken() throws InterruptedException {
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "show_tutorial", false);
        // The inbox shows all friends.
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "inbox_list_type", 1);
        TestHost.logIn("ann", "secret1");
        // The comment connection is made while the token is fresh.
        TestHost.hostBoundServices();
        AuthToken expired = PreferenceUtils.loadAuthToken(RuntimeEnvironment.getApplication());
        Thread.sleep(2500);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.await(() -> findText(main.getWindow().getDecorView(), "Cat") != null);
        AuthToken current = PreferenceUtils.loadAuthToken(main);
        assertNotNull(current.access_token);
        assertNotEquals(expired.access_token, current.access_token);
        assertNotEquals(expired.refresh_token, current.refresh_token);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
