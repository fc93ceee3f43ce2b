package com.brararen.deeme.broadcasts;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerActivity;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerFragment;
import com.brararen.deeme.broadcasts.single.BroadcastFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastLikesTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/broadcasts-seed.json");
    }

    @Test
    public void likesByDoubleTapAndInTheViewerListsLikersAndBefriendsOne() {
        TestHost.logIn("ann", "secret1");
        TestHost.bindServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("active_fragment", 1)).setup().get();
        TestHost.await(() -> Gestures.owners(BroadcastsFeedTest.visibleList(main)).contains("Fay"));

        // A double tap on Fay's broadcast likes it.
        Gestures.doubleTap(Gestures.cell(BroadcastsFeedTest.visibleList(main), "Fay"));
        TestHost.await(() -> likes("Fay") == 2);
        assertEquals("2", ((TextView) Gestures.cell(BroadcastsFeedTest.visibleList(main), "Fay")
                .findViewById(R.id.text_broadcast_statistics)).getText().toString());

        // A tap on Dee's opens the viewer on it, where the like button likes and unlikes.
        Gestures.tap(Gestures.cell(BroadcastsFeedTest.visibleList(main), "Dee"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        BroadcastsPagerActivity pager = Robolectric.buildActivity(BroadcastsPagerActivity.class, intent).setup().get();
        BroadcastFragment page = ((BroadcastsPagerFragment) pager.getSupportFragmentManager()
                .findFragmentById(R.id.post)).getSelectedFragment();
        assertEquals("Dee", page.getPost().owner.screenName);
        View like = page.getView().findViewById(R.id.button_like);
        TestHost.click(like);
        TestHost.await(() -> likes("Dee") == 3 && like.isSelected() && like.isEnabled());
        TestHost.click(like);
        TestHost.await(() -> likes("Dee") == 2 && !like.isSelected() && like.isEnabled());

        // The likers list shows who liked it; Ann asks Eve to be friends from there.
        TestHost.click(page.getView().findViewById(R.id.button_show_likers));
        RecyclerView likers = (RecyclerView) page.getView().findViewById(R.id.likers).findViewById(R.id.layout_list);
        TestHost.await(() -> likers.getChildCount() == 2);
        View eve = null;
        for (int i = 0; i < likers.getChildCount(); i++) {
            TextView name = (TextView) likers.getChildAt(i).findViewById(R.id.text_username);
            if (name.getText().toString().equals("Eve")) {
                eve = likers.getChildAt(i);
            }
        }
        TestHost.click(eve.findViewById(R.id.button_invite));
        TestHost.await(() -> profile("eve").get("friendshipStatus").getAsInt() == 1);
    }

    private static JsonObject profile(String name) {
        return new JsonParser().parse(TestHost.call("ann", "secret1", "GET", "/api/v1/profiles/" + name, null)).getAsJsonObject();
    }

    /**
     * The like count of the given user's staff pick, as the backend has it.
     */
    private static int likes(String owner) {
        for (com.google.gson.JsonElement item : new JsonParser().parse(TestHost.call("ann", "secret1", "GET",
                "/api/v1/popular-broadcasts?_page=1", null)).getAsJsonObject().getAsJsonArray("items")) {
            JsonObject post = item.getAsJsonObject();
            if (post.getAsJsonObject("owner").get("screenName").getAsString().equals(owner)) {
                return post.getAsJsonObject("statistics").get("likes").getAsInt();
            }
        }
        throw new AssertionError("no broadcast of " + owner);
    }
}
