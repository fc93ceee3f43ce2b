package com.brararen.deeme.adapters;

import com.brararen.deeme.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MentionsAutocompleteAdapterTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void eachTypedNameBringsTheBackendsMatchingFriendsInPlaceOfTheLastOnes() {
        TestHost.logIn("ann", "secret1");
        final MentionsAutocompleteAdapter adapter = new MentionsAutocompleteAdapter(RuntimeEnvironment.getApplication());

        adapter.getFilter().filter("bo");
        TestHost.await(() -> adapter.getCount() == 1 && "bob".equals(adapter.getItem(0).username));
        adapter.getFilter().filter("C");
        TestHost.await(() -> adapter.getCount() == 1 && "cat".equals(adapter.getItem(0).username));

        assertEquals("cat", adapter.getFilter().convertResultToString(adapter.getItem(0)));
    }
}
