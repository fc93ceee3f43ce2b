/*
 * Robolectric test that starts the server with its own seed file of icon packs, then opens the
 * icon picker and checks that it offers all twelve packs. It turns the pager to each page in turn
 * and collects the pack name shown, so every page must show a different name.
 */
package com.brararen.deeme.post.icons;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.post.PostCreateActivity;
import com.brararen.deeme.post.PostHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/**
 * Icon packs that the server lists on two pages all reach the icon picker.
 */
@RunWith(RobolectricTestRunner.class)
public class IconPacksTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/seed-icons.json");
    }

    @Test
    public void everyPageOfIconPacksIsSynced() {
        PostCreateActivity create = PostHost.openPostCreate(PostHost.home("ann", "secret1"));
        TestHost.click(create.findViewById(R.id.button_choose_color));
        TestHost.click(create.findViewById(R.id.button_open_icons));
        final ViewPager pager = (ViewPager) create.findViewById(R.id.layout_icons_pager);
        TestHost.await(() -> pager.getAdapter() != null);
        // The pager must have one page per pack, 12 in all.
        assertEquals(12, pager.getAdapter().getCount());

        Set<String> names = new TreeSet<>();
        TextView name = (TextView) create.findViewById(R.id.icon_pack_name_text);
        // The TreeSet drops repeated names and sorts them as strings. "Pack 1" comes first because
        // "Pack 1" < "Pack 10" < "Pack 2".
        for (int i = 0; i < 12; i++) {
            pager.setCurrentItem(i);
            TestHost.await(() -> true);
            names.add(name.getText().toString());
        }
        assertEquals(12, names.size());
        assertEquals("Pack 1", ((TreeSet<String>) names).first());
    }
}
