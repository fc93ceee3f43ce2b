package com.brararen.deeme.users;

import android.content.Intent;
import android.widget.EditText;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.SplashActivity;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.users.activities.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void logsInWithUsernameAndPassword() {
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        TestHost.click(front.findViewById(R.id.button_login));
        TestHost.click(front.findViewById(R.id.button_login_email));
        Intent loginIntent = shadowOf(front).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.edit_email)).setText("Ann");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        TestHost.click(login.findViewById(R.id.button_login));

        TestHost.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent splash = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertNotNull(PreferenceUtils.getAccountId(login));
    }
}
