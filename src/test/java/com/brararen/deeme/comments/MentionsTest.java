package com.brararen.deeme.comments;

import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MentionsTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /** Typing "@" and part of a name in a broadcast comment offers the matching friends. */
    @Test
    public void offersNamesAfterAt() {
        Ann.logIn();
        MultiAutoCompleteTextView text = (MultiAutoCompleteTextView) BroadcastCommentsTest
                .openComments(BroadcastCommentsTest.deesBroadcast()).findViewById(R.id.message_text);
        text.requestFocus();
        text.append("Hello @bo");
        // The field waits for a pause in typing before it asks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        ListAdapter adapter = text.getAdapter();
        TestHost.await(() -> adapter.getCount() > 0);
        assertEquals(1, adapter.getCount());
        assertEquals("bob", ((User) adapter.getItem(0)).username);
    }
}
