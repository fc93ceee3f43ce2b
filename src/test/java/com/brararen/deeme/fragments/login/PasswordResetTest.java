/*
 * Walks the password reset dialog from the front page. The email typed on the login screen is
 * carried into the dialog. An unknown address gets an error on the dialog's field. A known one
 * gets a success message on the same field, a disabled field, a hidden negative button and a
 * password_reset mail in the server's test outbox. A further positive press closes the dialog.
 */
package com.brararen.deeme.fragments.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.users.activities.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void sendsTheResetMailOnlyToAKnownAddress() {
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        TestHost.click(front.findViewById(R.id.button_login));
        TestHost.click(front.findViewById(R.id.button_login_email));
        // TestHost.next takes the LoginActivity started from the front page, so the email field
        // below belongs to it.
        LoginActivity login = TestHost.next(front, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText("nobody@example.com");
        TestHost.click(login.findViewById(R.id.password_reset));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.getView().findViewById(R.id.dialog_edit_email);
        TextInputLayout layout = (TextInputLayout) dialog.getView().findViewById(R.id.edit_email_layout);
        // The dialog starts with the address already typed on the login screen.
        assertEquals("nobody@example.com", email.getText().toString());
        TestHost.click(dialog.getActionButton(DialogAction.POSITIVE));
        TestHost.await(() -> layout.getError() != null);
        assertEquals(login.getString(R.string.password_recover_email_not_found), layout.getError().toString());

        email.setText("cat@example.com");
        TestHost.click(dialog.getActionButton(DialogAction.POSITIVE));
        TestHost.await(() -> layout.getError() != null);
        // The layout's error slot carries the success text as well as the failure text.
        assertEquals(login.getString(R.string.password_recover_email_sent), layout.getError().toString());
        assertFalse(email.isEnabled());
        assertEquals(View.GONE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
        // The outbox is read with no token and must hold a mail of the password_reset kind for
        // this address.
        assertTrue(TestHost.api(null, "GET", "test/outbox?email=cat@example.com", null).contains("password_reset"));

        // With the negative button gone, the positive button is the way out, and pressing it now
        // closes the dialog.
        TestHost.click(dialog.getActionButton(DialogAction.POSITIVE));
        assertFalse(dialog.isShowing());
    }
}
