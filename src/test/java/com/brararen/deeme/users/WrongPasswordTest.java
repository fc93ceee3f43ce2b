package com.brararen.deeme.users;

import android.widget.EditText;
import android.widget.TextView;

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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void refusesAWrongPasswordThenLogsInWithTheEmail() {
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        TestHost.click(front.findViewById(R.id.button_login));
        TestHost.click(front.findViewById(R.id.button_login_email));
        LoginActivity login = TestHost.next(front, LoginActivity.class);

        ((EditText) login.findViewById(R.id.edit_email)).setText("Bob@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        TestHost.click(login.findViewById(R.id.button_login));
        TestHost.await(() -> login.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(login.getString(R.string.error_login_failed),
                ((TextView) login.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(PreferenceUtils.getAccountId(login));

        ((EditText) login.findViewById(R.id.edit_password)).setText("secret2");
        TestHost.click(login.findViewById(R.id.button_login));
        TestHost.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob", PreferenceUtils.getString(login, "username"));
    }
}
