/*
 * Exercises the explore page of MainActivity against a seeded test server. It covers suggested and
 * featured people and their reload, matching phone contacts to users, the dialog that sends Bob to
 * ChangePhoneActivity, linking a Facebook login, and sharing an invite text and a rendered profile
 * card. Each test opens the page through openExplore. Lists are read through names, which copes
 * with a list that is not yet filled, so it can be polled inside TestHost.await.
 */
package com.brararen.deeme.explore;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.adapters.users.CircleUsersAdapter;
import com.brararen.deeme.users.activities.ChangePhoneActivity;
import com.brararen.deeme.users.profile.UserProfileActivity;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/com/brararen/deeme/explore/seed.json");
    }

    /**
     * The phone's contacts, as the host's contacts provider holds them.
     */
    public static class Contacts extends TestHost.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the phone number column, whatever projection or selection is
            // asked for; the query arguments are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Two numbers written in different national and international forms, and a two-digit
            // entry; findsFriendsAmongTheContacts expects these to match exactly one user, eve.
            cursor.addRow(new Object[]{"07700 900123"});
            cursor.addRow(new Object[]{"+44 (7700) 900-124"});
            cursor.addRow(new Object[]{"12"});
            return cursor;
        }
    }

    /**
     * Logs the user in and opens MainActivity through TestHost.home with page index 3, the explore
     * page these tests use.
     */
    private static MainActivity openExplore(String user, String password) {
        return TestHost.home(user, password, 3);
    }

    /**
     * Collects the usernames shown by the CircleUsersAdapter of the list inside the given section
     * view. A missing adapter gives an empty list and null items are skipped, so the method can be
     * polled before loading finishes.
     */
    private static List<String> names(MainActivity main, int view) {
        RecyclerView list = (RecyclerView) main.findViewById(view).findViewById(R.id.layout_list);
        CircleUsersAdapter adapter = (CircleUsersAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null) {
                names.add(adapter.getItem(i).username);
            }
        }
        return names;
    }

    @Test
    public void showsSuggestedAndFeaturedPeopleAndReloadsOnPull() throws Exception {
        MainActivity main = openExplore("ann", "secret1");
        // The seed alone gives one suggestion and one featured user; both counts rise to two only
        // after the changes made below and the refresh.
        TestHost.await(() -> names(main, R.id.suggestions_view).size() == 1 && names(main, R.id.featured_view).size() == 1);
        assertEquals("cat", names(main, R.id.suggestions_view).get(0));
        assertEquals("dee", names(main, R.id.featured_view).get(0));

        RecyclerView suggestions = (RecyclerView) main.findViewById(R.id.suggestions_view).findViewById(R.id.layout_list);
        // The wait is for a laid-out child, not just an adapter item, because the click goes to
        // the child view.
        TestHost.await(() -> suggestions.getChildCount() == 1);
        TestHost.click(suggestions.getChildAt(0));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opens for the clicked suggestion, identified by its user id extra.
        assertEquals(((CircleUsersAdapter) suggestions.getAdapter()).getItem(0).id,
                profile.getSerializableExtra("com.brararen.deeme.extra.user_id"));

        // Meanwhile Bob and Gus become friends, and Fay makes her profile public.
        String bob = TestHost.token("bob", "secret2");
        String gus = TestHost.token("gus", "secret7");
        // Each side sends the friendship with its own token, Bob to Gus and Gus to Bob.
        TestHost.befriend(bob, TestHost.userId(bob, "bob"), TestHost.userId(bob, "gus"));
        TestHost.befriend(gus, TestHost.userId(gus, "gus"), TestHost.userId(gus, "bob"));
        String fay = TestHost.token("fay", "secret6");
        TestHost.api(fay, "PUT", "api/v1/profiles/" + TestHost.userId(fay, "fay") + "/settings",
                "[{\"name\":\"isProfilePublic\",\"value\":\"true\"}]");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.layout_refresh);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling it
        // directly runs the page's reload without simulating a pull gesture. The field name comes
        // from the support library and must match it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The reload must pick up the server changes made after the first load: one more
        // suggestion and one more featured user.
        TestHost.await(() -> names(main, R.id.suggestions_view).size() == 2 && names(main, R.id.featured_view).size() == 2);
    }

    @Test
    public void findsFriendsAmongTheContacts() {
        // Registered before the activity is built, so any query in this test for the contacts
        // authority is answered by Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = openExplore("ann", "secret1");
        TestHost.click(main.findViewById(R.id.contact_friends_view).findViewById(R.id.explore_item_button));
        TestHost.await(() -> names(main, R.id.contact_friends_view).size() == 1);
        assertEquals("eve", names(main, R.id.contact_friends_view).get(0));
    }

    @Test
    public void asksForAPhoneNumberFirst() {
        MainActivity main = openExplore("bob", "secret2");
        TestHost.click(main.findViewById(R.id.contact_friends_view).findViewById(R.id.explore_item_button));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TestHost.click(dialog.findViewById(android.R.id.button1));
        assertEquals(ChangePhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The host's part: Facebook's login screen answers with a token for Ann's Facebook account.
     */
    @Test
    public void linksFacebookWithTheLoginResult() throws Exception {
        // This host has no Google Play services, whose advertising id Facebook's SDK asks for.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        MainActivity main = openExplore("ann", "secret1");
        TestHost.click(main.findViewById(R.id.facebook_friends).findViewById(R.id.explore_item_button));
        // Reports a login with token fb-ann and user id 8008; the wait below expects the app to
        // save that id under facebook_id.
        TestHost.facebookLogsIn(main, "fb-ann", "8008");
        TestHost.await(() -> "8008".equals(PreferenceUtils.getString(main, "facebook_id")));
        // The backend now lets Ann log in with that Facebook account.
        TestHost.api(null, "POST", "oauth/v2/token", "{\"grant_type\":\"https://photoapp.example/facebook_access_token\","
                + "\"client_id\":\"YOUR_CLIENT_ID\",\"client_secret\":\"YOUR_CLIENT_SECRET\",\"facebook_access_token\":\"fb-ann\"}");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesTheInviteAndTheProfileCard() throws Exception {
        MainActivity main = openExplore("ann", "secret1");
        TestHost.click(main.findViewById(R.id.button_invite_friends));
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("Add me on Deeme! My username is ann", invite.getStringExtra(Intent.EXTRA_TEXT));

        ImageView card = (ImageView) main.findViewById(R.id.share_image);
        TestHost.await(() -> card.getDrawable() != null);
        TestHost.click(main.findViewById(R.id.button_share_profile));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that inner intent carries
        // the JPEG type.
        assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        byte[] jpeg = TestHost.shared(chooser);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(card.getWidth(), image.getWidth());
        // The white screen name and username on the orange card: two bands of rows with white in them.
        int bands = 0;
        boolean inBand = false;
        // A row counts as white when any pixel in it has a blue channel above 100; orange has
        // little blue, so only the text rows pass. A band starts each time a white row follows a
        // non-white one. For example, white rows at 40 to 60 and at 90 to 110 give bands = 2.
        for (int y = 0; y < image.getHeight(); y++) {
            boolean white = false;
            for (int x = 0; x < image.getWidth() && !white; x++) {
                white = Color.blue(image.getPixel(x, y)) > 100;
            }
            bands += white && !inBand ? 1 : 0;
            inBand = white;
        }
        assertEquals(2, bands);
    }
}
