package com.brararen.deeme.settings;

import android.content.Intent;
import android.widget.ListView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.tools.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5 from the settings: log out. A class of its own, since AuthenticationManager keeps the
 * first test's application for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void logOutClearsTheAccountAndOpensTheFrontPage() {
        TestHost.logIn("ann", "secret1");
        TestHost.serveBoundServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("active_fragment", MainActivityFragment.PAGE_PROFILE)).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SettingsActivityFragment fragment = (SettingsActivityFragment) settings.getFragmentManager().findFragmentByTag("tag");
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(settings.getString(R.string.settings_key_support_log_out))) {
                list.performItemClick(null, i, i);
            }
        }
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FrontPageActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(PreferenceUtils.getAccountId(settings));
    }
}
