/*
 * Checks that a comment written while the broker link is cut shows as unsent, and that tapping it
 * after the link is restored delivers it to Bob exactly once and turns the row into an ordinary
 * timed entry.
 */
package com.brararen.deeme.comments;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResendCommentTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /** A comment that could not go out is marked so, and a tap on it sends it again. */
    @Test
    public void failedCommentIsResentOnTap() throws Exception {
        Device bob = new Device("bob", "secret2");
        Ann.logIn();
        Link link = new Link(System.getProperty("deeme.broker"));
        // The property is pointed at the link's uri before the post opens, so the app picks up the
        // link's address and cut() can stop its traffic.
        System.setProperty("deeme.broker", link.uri());
        Activity activity = Ann.openPostFrom(bob).get();
        TestHost.await(() -> !bob.got("viewPost").isEmpty());

        link.cut();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.layout_list);
        WriteCommentTest.write(activity, "Again");
        TestHost.await(() -> Ann.rows(list).size() == 1 && Ann.rows(list).get(0).equals("Again | Not sent. Tap to retry"));

        link.restore();
        TestHost.click(list.findViewHolderForAdapterPosition(0).itemView);
        // Exactly one: the attempt made while the link was cut never reached Bob.
        TestHost.await(() -> bob.got("comment").size() == 1);
        assertEquals("Again", bob.got("comment").get(0).get("message").getAsString());
        TestHost.await(() -> Ann.rows(list).get(0).matches("Again \\| \\d+ min\\. ago"));
        // The retry updates the failed row rather than adding a second one beside it.
        assertEquals(1, Ann.rows(list).size());
    }
}
