/*
 * Sends colour posts through the recipient chooser against a live test backend, checking what the
 * server and the phone's database hold afterwards. Each test builds a post with colourPost, opens
 * the chooser and picks recipients or another action. The tests then poll the service and the
 * local database until the expected state appears. The cases cover friend, group and broadcast at
 * once, no recipient, sharing to another app, a group made from chosen friends, and a send refused
 * because the friendship was gone and later resent from the inbox. The camera shadow and native
 * graphics mode give the rendered pictures real pixels to inspect.
 */
package com.brararen.deeme.userlists.chooser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.post.PostCreateActivity;
import com.brararen.deeme.post.PostHost;
import com.brararen.deeme.tools.DownloadManager;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending a new post: to chosen friends, groups and as a broadcast, to a group made on the spot,
 * to nobody, and a send the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostHost.HostCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostSendTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void colourPostGoesToFriendGroupAndBroadcast() {
        // Logs in and opens the home screen as this user.
        MainActivity home = PostHost.home("ann", "secret1");
        PostCreateActivity create = colourPost(home, "Orange and grey");
        PostSendActivity chooser = PostHost.openChooser(create, "Cat");
        TestHost.click(PostHost.row(chooser, "Trio"));
        TestHost.click(PostHost.row(chooser, "Cat"));
        TestHost.click(PostHost.row(chooser, chooser.getString(R.string.broadcast)));
        // With a friend, a group and the broadcast chosen, the first tap sends and closes the
        // chooser.
        TestHost.click(chooser.findViewById(R.id.fab));
        assertTrue(chooser.isFinishing());

        // Back on the creation screen, the sent post leads to the inbox.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        // Passing RESULT_OK back to the creation screen makes it open the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

        // The server holds one post each for Cat, Trio and the broadcast, with one picture and
        // thumbnail; the phone keeps each.
        final DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        final UUID cat = service.getUserProfile("cat").toBlocking().first().id;
        final UUID trio = PostHost.database().queryUserGroups(PreferenceUtils.getAccountId(home))
                .toBlocking().first().get(0).id;
        // An array lets the lambda store the posts it fetched for the checks after the wait.
        final Post[] posts = new Post[3];
        // The wait repeats the three server queries until each returns this post and the post's id
        // is also stored on the phone.
        TestHost.await(() -> {
            posts[0] = first(service.getUserPosts(cat, null, null).toBlocking().first().items);
            posts[1] = first(service.getGroupPosts(trio, null, null).toBlocking().first().items);
            posts[2] = first(service.getUserBroadcasts(PreferenceUtils.getAccountId(home), 1).toBlocking().first().items);
            for (Post post : posts) {
                if (post == null || !"Orange and grey".equals(post.text)
                        || PostHost.database().queryPost(post.id).toBlocking().first() == null) {
                    return false;
                }
            }
            return true;
        });
        // The friend and group posts share one picture uri, so the picture is uploaded once for
        // all recipients.
        assertEquals(posts[0].media.uri, posts[1].media.uri);
        assertEquals(posts[0].thumb.uri, posts[2].thumb.uri);
        // The pixel is compared with a margin instead of exactly, since JPEG encoding can shift
        // colour values.
        assertTrue(PostHost.near(DownloadManager.downloadImage(posts[0].media.uri).toBlocking().first()
                .getPixel(10, 10), 0xFF212121));
        // A successful send leaves no unsent post behind.
        assertTrue(PostHost.database().getAllUnsentPosts().toBlocking().first().isEmpty());
    }

    @Test
    public void nothingIsSentToNobody() {
        PostCreateActivity create = colourPost(PostHost.home("ann", "secret1"), "Nobody");
        PostSendActivity chooser = PostHost.openChooser(create, "Cat");
        // With nothing chosen, tapping send keeps the chooser open and stores nothing.
        TestHost.click(chooser.findViewById(R.id.fab));
        assertFalse(chooser.isFinishing());
        TestHost.await(() -> true);
        // No unsent post was stored, so nothing was queued for a later retry.
        assertTrue(PostHost.database().getAllUnsentPosts().toBlocking().first().isEmpty());
    }

    @Test
    public void postGoesToAnotherAppFromTheLastRow() throws Exception {
        PostSendActivity chooser = PostHost.openChooser(colourPost(PostHost.home("ann", "secret1"), "Elsewhere"), "Cat");
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.layout_list);
        // The last row is off screen until scrolled to, and PostHost.row can only find laid-out
        // rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestHost.await(() -> PostHost.row(chooser, chooser.getString(R.string.title_send_to_non_deeme_user)) != null);
        TestHost.click(PostHost.row(chooser, chooser.getString(R.string.title_send_to_non_deeme_user)));

        Intent choose = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choose.getAction());
        // The system chooser wraps the actual send intent, which carries the image.
        Intent send = choose.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // Reads the bytes of the JPEG that the send intent shares.
        byte[] jpeg = TestHost.shared(choose);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The shared picture is 1080 pixels wide.
        assertEquals(1080, picture.getWidth());
        assertTrue(PostHost.near(picture.getPixel(10, 10), 0xFF212121));
        // Sharing elsewhere leaves the chooser open.
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void groupMadeFromChosenFriendsGetsThePost() {
        MainActivity home = PostHost.home("ann", "secret1");
        final UUID me = PreferenceUtils.getAccountId(home);
        PostSendActivity chooser = PostHost.openChooser(colourPost(home, "New group"), "Cat");
        TestHost.click(PostHost.row(chooser, "Cat"));
        // Choosing Cat and Bob leaves two friends selected, which triggers the group tip.
        TestHost.click(PostHost.row(chooser, "Bob"));

        // Two friends: the first send shows the group tip instead of sending.
        TestHost.click(chooser.findViewById(R.id.fab));
        // The first send shows the tip and leaves the chooser open.
        assertFalse(chooser.isFinishing());
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chooser.getString(R.string.group_tutorial_message),
                ((android.widget.TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View createGroup = ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_create_group).getActionView();
        // Opens the create-group dialog from the toolbar action; confirming it makes the group and
        // sends the post, which closes the chooser.
        TestHost.click(createGroup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(chooser::isFinishing);

        // A one-element array lets the lambda store the group it finds.
        final Group[] made = new Group[1];
        TestHost.await(() -> {
            for (Group group : PostHost.database().queryUserGroups(me).toBlocking().first()) {
                // Any group other than the seeded Trio must be the one just made.
                if (!"Trio".equals(group.displayName)) {
                    made[0] = group;
                }
            }
            return made[0] != null;
        });
        DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        // The new group has three members: the sender and the two chosen friends.
        assertEquals(3, service.getGroupUsers(made[0].id, 1).toBlocking().first().items.size());
        TestHost.await(() -> {
            Post post = first(service.getGroupPosts(made[0].id, null, null).toBlocking().first().items);
            return post != null && "New group".equals(post.text);
        });
    }

    @Test
    public void refusedSendIsKeptUnsentAndResent() throws Exception {
        MainActivity home = PostHost.home("ann", "secret1");
        UUID me = PreferenceUtils.getAccountId(home);
        DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        UUID bob = service.getUserProfile("bob").toBlocking().first().id;

        // Bob has unfriended Ann by the time she sends to him.
        String bobToken = TestHost.token("bob", "secret2");
        // Bob removes the friendship from his side, so the server refuses Ann's post to him.
        TestHost.api(bobToken, "DELETE", "api/v1/profiles/" + bob + "/friends/" + me, null);
        PostCreateActivity create = colourPost(home, "Still friends?");
        PostSendActivity chooser = PostHost.openChooser(create, "Cat");
        TestHost.click(PostHost.row(chooser, "Bob"));
        TestHost.click(chooser.findViewById(R.id.fab));
        // The wait needs an unsent post to exist and its status to read 2; an empty list would
        // make get(0) throw.
        TestHost.await(() -> !PostHost.database().getAllUnsentPosts().toBlocking().first().isEmpty()
                && PostHost.database().getAllUnsentPosts().toBlocking().first().get(0).status == 2);
        Post unsent = PostHost.database().getAllUnsentPosts().toBlocking().first().get(0);
        // The stored unsent post keeps Bob as its recipient for the later retry.
        assertEquals(bob, unsent.friends.get(0));

        // Friends again, Ann tries again from the inbox.
        TestHost.befriend(bobToken, bob, me);
        // Both sides are befriended again, since each call makes one direction only.
        TestHost.befriend(TestHost.token("ann", "secret1"), me, bob);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        Intent inbox = shadowOf(create).getNextStartedActivity();
        // Opens the home screen from the same intent the creation screen started, so the retry
        // happens from the inbox.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, inbox).setup().get();
        final String failed = main.getString(R.string.sending_failed);
        TestHost.await(() -> PostHost.row(main, failed) != null);
        TestHost.click(PostHost.row(main, failed));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the failed row's menu resends; item 1 would drop the post.
        shadowOf(options.getListView()).performItemClick(0);
        TestHost.await(() -> PostHost.database().getAllUnsentPosts().toBlocking().first().isEmpty());
        // The newest post to Bob on the server is the resent one.
        Post sent = first(service.getUserPosts(bob, null, null).toBlocking().first().items);
        assertEquals("Still friends?", sent.text);
        // After the resend, the local row stored under the unsent post's id is gone.
        assertNull(PostHost.database().queryPost(unsent.id).toBlocking().first());
    }

    /**
     * Opens the creation screen from the home screen, picks a colour background, swipes to the
     * next colour and writes the text.
     */
    private static PostCreateActivity colourPost(Activity home, String text) {
        // Opens the post creation screen from the given activity.
        PostCreateActivity create = PostHost.openPostCreate(home);
        TestHost.click(create.findViewById(R.id.button_choose_color));
        // A left-to-right swipe across the gesture area at a height of 40 moves to the next
        // background colour.
        PostHost.gesture(create.findViewById(R.id.gesture_handler), new float[]{30, 40}, new float[]{100, 40},
                new float[]{200, 40}, new float[]{290, 40});
        ((EditText) create.findViewById(R.id.edit_post_text)).setText(text);
        return create;
    }

    private static Post first(List<Post> posts) {
        // Returns null for an empty page, which the polling checks treat as not there yet.
        return posts.isEmpty() ? null : posts.get(0);
    }
}
