/*
 * Drives the profile edit screen against a running server and checks what each save leaves on the
 * server or on the form. open logs in on the profile tab, opens the editor from its menu and waits
 * until the form shows the username. The tests then fill fields and pick list and date values
 * through the dialogs shown. They hand results for the photo chooser, the crop screen and the
 * phone screen back to the editor themselves, and read the stored profile back with server.
 * Client-side errors are checked straight after save and server errors after a wait. A cleared
 * website must hide the field on the profile tab that home comes back to.
 */
package com.brararen.deeme.users;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.User;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.users.activities.ChangePhoneActivity;
import com.brararen.deeme.users.activities.PhotoCropActivity;
import com.brararen.deeme.users.activities.ProfileEditActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the profile, with a new photo picked, cropped and uploaded; field errors from
 * the Validator and from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /** From the profile tab, whose load stores the user that the form reads first. */
    private static ProfileEditActivity open(String username, String password) {
        // The profile tab must load first; its text_real_name view appearing is the sign used
        // before the edit menu is clicked.
        final MainActivity main = TestHost.home(username, password, MainActivityFragment.PAGE_PROFILE);
        TestHost.await(() -> main.findViewById(R.id.text_real_name) != null);
        shadowOf(main).clickMenuItem(R.id.action_edit_profile);
        final ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Returns only after the form shows the given username, so tests type into a form that has
        // already loaded.
        TestHost.await(() -> username.equals(field(edit, R.id.edit_username).getText().toString()));
        return edit;
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Reads the error of the TextInputLayout with this id; null means no error is shown.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /**
     * Fetches the stored profile through the authorized service, blocking until the first User is
     * emitted.
     */
    private static User server(String username) {
        return AuthorizedNetworkManager.getInstance().getService().getUserProfile(username).toBlocking().first();
    }

    /**
     * Clicks entry item of the latest list dialog, passing no view and the position as the id as
     * well.
     */
    private static void pick(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    @Test
    public void savesDetailsAndCroppedPhotoOfAUserWithNoPhone() throws IOException {
        final ProfileEditActivity edit = open("dee", "secret4");
        // The old image URI is kept so that the save can be shown to have replaced it.
        String oldImage = server("dee").profileImageUri;
        field(edit, R.id.edit_screen_name).setText("Deedee");
        field(edit, R.id.edit_about).setText("Likes photos");
        field(edit, R.id.edit_website).setText("http://dee.example.com");
        TestHost.click(field(edit, R.id.edit_gender));
        // List position 1 is expected to save gender f, and position 2 of the country list the
        // country code DZ.
        pick(1);
        TestHost.click(field(edit, R.id.edit_birthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the field must read 05.
        date.updateDate(1990, 4, 17);
        TestHost.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1990-05-17", field(edit, R.id.edit_birthday).getText().toString());
        TestHost.click(field(edit, R.id.edit_country));
        pick(2);

        // The host's part: the picker hands back a picture.
        TestHost.click(edit.findViewById(R.id.button_edit_photo));
        // The photo button must start a chooser for a result; the test then plays the picker,
        // writing a 64 by 64 JPEG into the cache directory and returning its file URI.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File picture = new File(edit.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Receiving the picture must make the editor start PhotoCropActivity for a result.
        ShadowActivity.IntentForResult cropping = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), cropping.intent.getComponent().getClassName());
        final PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropping.intent).setup().get();
        // The crop button is clicked on each check until the screen finishes, so a click made
        // before the photo is ready is simply repeated rather than failing the test.
        TestHost.await(() -> {
            crop.findViewById(R.id.button_crop).performClick();
            return crop.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop's result code and intent are handed back to the editor unchanged.
        shadowOf(edit).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // Saving must finish the editor; every edited field and a changed image URI are then read
        // back from the server.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        TestHost.await(edit::isFinishing);
        User dee = server("dee");
        assertEquals("Deedee", dee.screenName);
        assertEquals("Likes photos", dee.aboutMe);
        assertEquals("http://dee.example.com", dee.website);
        assertEquals("f", dee.gender);
        assertEquals("1990-05-17", dee.birthday);
        assertEquals("DZ", dee.countryCode);
        assertNotEquals(oldImage, dee.profileImageUri);
    }

    @Test
    public void showsValidatorAndServerErrorsOnTheirFields() {
        final ProfileEditActivity edit = open("bob", "secret2");
        field(edit, R.id.edit_website).setText("not a site");
        field(edit, R.id.edit_screen_name).setText("B");
        // Both errors are asserted with no wait, so the save click itself must set them; the
        // one-letter name falls below the minimum length of 2.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(edit.getString(R.string.validation_website_invalid), error(edit, R.id.edit_website_layout));
        assertEquals(edit.getString(R.string.validation_screen_name_min_length, 2), error(edit, R.id.edit_screen_name_layout));

        field(edit, R.id.edit_website).setText("");
        field(edit, R.id.edit_screen_name).setText("Bob");
        // Changing the website text alone must clear its error, before any new save.
        assertNull(error(edit, R.id.edit_website_layout));
        // cat is another account's username, so the server refuses it. That error arrives only
        // after a wait, and bob's username stays unchanged on the server.
        field(edit, R.id.edit_username).setText("cat");
        field(edit, R.id.edit_email).setText("cat@example.com");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        TestHost.await(() -> error(edit, R.id.edit_username_layout) != null);
        assertEquals(edit.getString(R.string.validation_username_taken), error(edit, R.id.edit_username_layout));
        assertEquals("bob", server("bob").username);
    }

    /** Saves the website through the edit screen, then comes back to the home screen. */
    private static void saveWebsite(ActivityController<MainActivity> home, String website) {
        // The editor is built from the intent that the home screen started through its menu.
        shadowOf(home.get()).clickMenuItem(R.id.action_edit_profile);
        final ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        TestHost.await(() -> "ann".equals(field(edit, R.id.edit_username).getText().toString()));
        field(edit, R.id.edit_website).setText(website);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        TestHost.await(edit::isFinishing);
        // Home is paused and resumed to stand for coming back to it from the editor, and the
        // profile tab is then expected to show the saved value.
        home.pause().resume();
    }

    @Test
    public void aClearedWebsiteLeavesTheProfileTabItReturnsTo() {
        TestHost.logIn("ann", "secret1");
        TestHost.hostBoundServices();
        // Home opens straight on the profile page through the active_fragment extra, and one
        // controller is kept so both saves come back to the same screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("active_fragment", MainActivityFragment.PAGE_PROFILE)).setup();
        final MainActivity main = home.get();
        TestHost.await(() -> main.findViewById(R.id.text_real_name) != null);
        saveWebsite(home, "http://ann.example.com");
        TestHost.await(() -> "http://ann.example.com".equals(
                ((TextView) main.findViewById(R.id.text_user_website)).getText().toString()));
        saveWebsite(home, "");
        // An empty website must hide the website view rather than show empty text.
        TestHost.await(() -> main.findViewById(R.id.text_user_website).getVisibility() == View.GONE);
    }

    @Test
    public void changesPhoneRefusingANumberInTheWrongForm() {
        final ProfileEditActivity edit = open("cat", "secret3");
        // Clicking the phone field must start ChangePhoneActivity for a result.
        TestHost.click(field(edit, R.id.edit_phone));
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        final ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, request.intent).setup().get();
        field(change, R.id.edit_phone).setText("12345");
        TestHost.click(change.findViewById(R.id.button_verify));
        // Five digits are refused locally, with the error set by the click alone.
        assertEquals(change.getString(R.string.validation_invalid_phone_number), error(change, R.id.edit_phone_layout));

        field(change, R.id.edit_phone).setText("(201) 555-0123");
        TestHost.click(change.findViewById(R.id.button_verify));
        TestHost.await(change::isFinishing);
        // The number typed as (201) 555-0123 must be stored as +12015550123, and once the result
        // is passed back the edit field shows that same form.
        assertEquals("+12015550123", server("cat").phone);
        shadowOf(edit).receiveResult(request.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("+12015550123", field(edit, R.id.edit_phone).getText().toString());
    }
}
