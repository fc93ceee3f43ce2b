package com.brararen.deeme.comments;

import android.support.v7.widget.RecyclerView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PostCommentsTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /** Opening a post shows its last comments; scrolling up to the oldest pages in the others. */
    @Test
    public void loadsLastCommentsAndPagesInOlderOnesOnScroll() throws Exception {
        Device bob = new Device("bob", "secret2");
        Ann.logIn();
        UUID postId = Ann.postFrom(bob);
        for (int i = 1; i <= 45; i++) {
            bob.comment(postId, "c" + i);
        }
        RecyclerView list = (RecyclerView) Ann.openPostFrom(bob).get().findViewById(R.id.layout_list);
        // Pages of 20: the last page (41 to 45) is short, so the one before it follows at once.
        TestHost.await(() -> list.getAdapter().getItemCount() == 25 && !Ann.rows(list).isEmpty());
        assertTrue(Ann.rows(list).get(0).matches("Bob c45 \\| \\d+ min\\. ago"));

        list.scrollToPosition(24);
        TestHost.await(() -> list.getAdapter().getItemCount() == 45);
        list.scrollToPosition(44);
        TestHost.await(() -> Ann.rows(list).size() > 1);
        assertTrue(Ann.rows(list).get(Ann.rows(list).size() - 1).matches("Bob c1 \\| \\d+ min\\. ago"));
    }
}
