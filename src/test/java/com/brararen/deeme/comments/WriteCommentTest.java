/*
 * Drives a comment from Ann's screen to Bob's device and back: write() taps the chat button, fills
 * the text and taps send; Bob's device receives the comment with ids and a time added, Ann's row
 * shows it with its age, and Bob's reply then appears on her list. The write() helper is also used
 * by ResendCommentTest and SeenReceiptTest.
 */
package com.brararen.deeme.comments;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.User;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WriteCommentTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /**
     * Ann's comment is published, comes back completed from the broker to both sides and shows
     * with its time; Bob's answer shows with his name.
     */
    @Test
    public void commentComesBackCompletedToEveryParticipant() throws Exception {
        Device bob = new Device("bob", "secret2");
        User ann = Ann.logIn();
        UUID postId = Ann.postFrom(bob);
        Activity activity = Ann.openPostFrom(bob).get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.layout_list);
        write(activity, "Hi Bob");

        TestHost.await(() -> bob.got("comment").size() == 1);
        JsonObject comment = bob.got("comment").get(0);
        assertEquals("Hi Bob", comment.get("message").getAsString());
        assertEquals(ann.id.toString(), comment.get("owner_id").getAsString());
        assertEquals(postId.toString(), comment.get("post_id").getAsString());
        // Ann types none of these three fields; the test checks only that they are present, not
        // their values.
        assertTrue(comment.has("message_id") && comment.has("client_message_id") && comment.has("created"));
        TestHost.await(() -> Ann.rows(list).size() == 1 && Ann.rows(list).get(0).matches("Hi Bob \\| \\d+ min\\. ago"));

        bob.comment(postId, "Hi Ann");
        TestHost.await(() -> Ann.rows(list).size() == 2);
        // Index 0 now holds Bob's reply, so rows run newest first; comments from others carry the
        // author's name before the text, while Ann's own do not.
        assertTrue(Ann.rows(list).get(0).matches("Bob Hi Ann \\| \\d+ min\\. ago"));
    }

    /** Ann opens the comment field, types and sends. */
    static void write(Activity post, String text) {
        TestHost.click(post.findViewById(R.id.button_show_chat));
        ((TextView) post.findViewById(R.id.message_text)).setText(text);
        TestHost.click(post.findViewById(R.id.send_message));
    }
}
