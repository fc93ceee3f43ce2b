/*
 * Walks a full email sign-up from the front page and checks the account the server ends up with.
 * On the way it checks four steps: a taken username error, the terms link opening in a browser
 * registered for https, a picked 800 by 600 red picture coming back through the crop screen, and
 * the country dialog filling the country field. After verify it expects the account to be stored
 * and the splash to start the tutorial. Native graphics mode gives bitmaps real pixels, so the PNG
 * written here and the avatar read back from the server hold actual colours.
 */
package com.brararen.deeme.users;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.SplashActivity;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tutorial.TutorialActivity;
import com.brararen.deeme.users.activities.PhotoCropActivity;
import com.brararen.deeme.users.activities.SignUpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void signsUpByEmailWithAPictureThenLogsIn() throws IOException {
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        TestHost.click(front.findViewById(R.id.button_sign_up_email));
        SignUpActivity signUp = TestHost.next(front, SignUpActivity.class);

        EditText username = (EditText) signUp.findViewById(R.id.edit_username);
        TextInputLayout usernameLayout = (TextInputLayout) signUp.findViewById(R.id.edit_username_layout);
        username.setText("Ann");
        TestHost.click(signUp.findViewById(R.id.button_continue));
        // The name Ann must be refused as taken, an error that appears only after waiting.
        TestHost.await(() -> usernameLayout.getError() != null);
        assertEquals(signUp.getString(R.string.validation_username_taken), usernameLayout.getError().toString());
        // Clearing the name takes its preview away.
        username.setText("");
        // This check runs without a wait, so the preview must hide as soon as the text changes.
        assertEquals(View.GONE, signUp.findViewById(R.id.text_username).getVisibility());

        // The terms link opens the terms in the host's browser.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // A browser activity is registered with the package manager, with a VIEW filter for https,
        // so the terms link has an activity to resolve to.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(signUp.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(signUp.getPackageManager()).addIntentFilterForActivity(browser, web);
        TextView terms = (TextView) signUp.findViewById(R.id.text_terms_of_service);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // The second clickable span in the terms text is the one expected to open
        // url_terms_of_service.
        links[1].onClick(terms);
        assertEquals(signUp.getString(R.string.url_terms_of_service),
                shadowOf(signUp).getNextStartedActivity().getDataString());

        // The picker hands back a picture, which the crop screen makes square.
        TestHost.click(signUp.findViewById(R.id.button_select_image));
        ShadowActivity.IntentForResult picker = shadowOf(signUp).getNextStartedActivityForResult();
        File picture = new File(signUp.getCacheDir(), "picked.png");
        // The picture is landscape, 800 by 600, and all red, so the square crop has a red centre
        // whichever part of it is kept.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(signUp).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cropRequest = shadowOf(signUp).getNextStartedActivityForResult();
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropRequest.intent).setup().get();
        // The crop is clicked only after the photo view holds a drawable, and the click alone must
        // finish the screen.
        TestHost.await(() -> ((ImageView) crop.findViewById(R.id.photo)).getDrawable() != null);
        TestHost.click(crop.findViewById(R.id.button_crop));
        assertTrue(crop.isFinishing());
        shadowOf(signUp).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // With a photo chosen, the add-photo hint must become INVISIBLE.
        assertEquals(View.INVISIBLE, signUp.findViewById(R.id.text_add_photo).getVisibility());

        // Eve is free, so continue moves to the next step, which is detected by button_verify
        // appearing.
        username.setText("Eve");
        TestHost.click(signUp.findViewById(R.id.button_continue));
        TestHost.await(() -> signUp.findViewById(R.id.button_verify) != null);

        TestHost.click(signUp.findViewById(R.id.edit_country));
        ListView countries = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Finds the first country whose item text starts with DE. For Germany at index g,
        // performItemClick passes g as both position and id, with a real row view taken from the
        // adapter.
        int germany = 0;
        while (!countries.getAdapter().getItem(germany).toString().startsWith("DE")) {
            germany++;
        }
        countries.performItemClick(countries.getAdapter().getView(germany, null, countries), germany, germany);
        assertEquals("Germany (+49)", ((EditText) signUp.findViewById(R.id.edit_country)).getText().toString());
        ((EditText) signUp.findViewById(R.id.edit_email)).setText("eve@example.com");
        ((EditText) signUp.findViewById(R.id.edit_password)).setText("secret5");
        TestHost.click(signUp.findViewById(R.id.button_verify));

        // The account id being stored is the sign that sign-up has finished.
        TestHost.await(() -> PreferenceUtils.getAccountId(signUp) != null);
        TestHost.hostBoundServices();
        SplashActivity splash = TestHost.next(signUp, SplashActivity.class);
        // A new install has the tutorial due.
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The server profile must hold DE from the dialog and the screen name Eve from the
        // username.
        User eve = AuthorizedNetworkManager.getInstance().getService().getUserProfile("eve").toBlocking().first();
        assertEquals("DE", eve.countryCode);
        assertEquals("Eve", eve.screenName);
        // The avatar is downloaded from its URI and must be 512 by 512. Its centre pixel at
        // 256,256 must still be red, with red above 200 and green below 50.
        try (InputStream in = new URL(eve.profileImageUri).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(512, avatar.getWidth());
            assertEquals(512, avatar.getHeight());
            int pixel = avatar.getPixel(256, 256);
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
        }
    }
}
