/*
 * Tests seen receipts both ways: opening the post makes Bob's device receive a viewPost message
 * naming Ann and the post, and once Bob views the post, the date view of Ann's own comment row
 * gains an end drawable, which seenMark reads.
 */
package com.brararen.deeme.comments;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SeenReceiptTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /**
     * Ann viewing the post reaches Bob as a seen receipt; Bob viewing it marks Ann's comment seen
     * on her screen.
     */
    @Test
    public void viewingAPostSendsASeenReceipt() throws Exception {
        Device bob = new Device("bob", "secret2");
        User ann = Ann.logIn();
        UUID postId = Ann.postFrom(bob);
        Activity activity = Ann.openPostFrom(bob).get();
        TestHost.await(() -> !bob.got("viewPost").isEmpty());
        assertEquals(ann.id.toString(), bob.got("viewPost").get(0).get("user_id").getAsString());
        assertEquals(postId.toString(), bob.got("viewPost").get(0).get("post_id").getAsString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.layout_list);
        WriteCommentTest.write(activity, "Seen it?");
        // Waiting until the row no longer says Sending means the null check below is made on a
        // delivered comment, not on one still pending.
        TestHost.await(() -> !bob.got("comment").isEmpty() && Ann.rows(list).size() == 1
                && !Ann.rows(list).get(0).contains("Sending"));
        assertNull(seenMark(list));

        bob.view(postId);
        TestHost.await(() -> seenMark(list) != null);
    }

    /**
     * Returns the third compound drawable of the first row's date view; Android orders them left,
     * top, right, bottom, so this is the right-hand one, and it is null while no seen mark is
     * shown.
     */
    private static Object seenMark(RecyclerView list) {
        TextView date = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date);
        return date.getCompoundDrawables()[2];
    }
}
