/*
 * Hosts the home screen and connects its pages. Pull-to-refresh pages register here and, on every
 * app bar offset change, are told whether refresh may run. One page at a time receives taps on the
 * broadcasts tab. The Facebook SDK's login result travels from onActivityResult, through the
 * callback manager, to the registered OnFacebookLinked. The floating button opens post creation,
 * and the menu opens search or settings. The page is chosen from the intent only on a fresh start.
 */
package com.brararen.deeme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brararen.deeme.R;
import com.brararen.deeme.explore.interfaces.OnFacebookLinked;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.settings.SettingsActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen. Hosts MainActivityFragment with the inbox, broadcasts, notifications, explore and
 * profile pages; the intent extra "active_fragment" picks the page.
 */
public class MainActivity extends BaseActivity {

    /**
     * Pages with pull-to-refresh; refresh is allowed only while the app bar is fully expanded.
     */
    public interface AppBarLayoutListener {
        /**
         * Called with true when the app bar's vertical offset is 0 and with false for any other
         * offset.
         */
        void setRefreshEnabled(boolean enabled);
    }

    /**
     * Told when the broadcasts tab is tapped while already selected.
     */
    public interface OnTabClickedListener {
        void onTabClicked();
    }

    /**
     * Called in registration order on each offset change. An ArrayList allows the same listener
     * twice, so it would be called twice and would have to be removed twice.
     */
    private final List<AppBarLayoutListener> appBarLayoutListeners = new ArrayList<>();
    /**
     * Holds one listener at a time: setTabListener replaces the previous one, and passing null
     * stops tab taps from going anywhere.
     */
    private OnTabClickedListener tabListener;
    /**
     * Created before any callback is registered. The login result reaches it only through
     * onActivityResult.
     */
    private CallbackManager callbackManager;
    private TabLayout broadcastsListTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_main);

        // Looked up here, not bound in onPostCreate: the fragment asks for these views while the
        // activity starts, before onPostCreate.
        broadcastsListTabs = (TabLayout) findViewById(R.id.broadcasts_list_tabs);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                for (AppBarLayoutListener listener : appBarLayoutListeners) {
                    // verticalOffset is 0 when the bar is fully expanded and negative as it
                    // scrolls away; an offset of -40, for example, disables refresh on every
                    // registered page.
                    listener.setRefreshEnabled(verticalOffset == 0);
                }
            }
        });
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityLaunchUtils.getPostCreateActivityIntent(MainActivity.this));
            }
        });

        // A restored activity gets its fragment back from saved state, so the page is read from
        // the intent only on a fresh start.
        if (savedInstanceState == null) {
            // With no extra, the inbox page opens.
            int activeFragment = getIntent().getIntExtra("active_fragment", MainActivityFragment.PAGE_INBOX);
            replaceFragment(R.id.content, MainActivityFragment.getInstance(activeFragment), false);
        }
    }

    public void addAppBarLayoutListener(AppBarLayoutListener listener) {
        appBarLayoutListeners.add(listener);
    }

    public void removeAppBarLayoutListener(AppBarLayoutListener listener) {
        appBarLayoutListeners.remove(listener);
    }

    public void setTabListener(OnTabClickedListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * The position is ignored; the listener only learns that a tap happened.
     */
    public void onTabClicked(int position) {
        if (tabListener != null) {
            tabListener.onTabClicked();
        }
    }

    public TabLayout getBroadcastsListTabs() {
        return broadcastsListTabs;
    }

    /**
     * The result of the Facebook login screen reaches the callback through onActivityResult.
     */
    public void registerFacebookCallback(final OnFacebookLinked listener) {
        // A cancelled login calls neither listener method. An error is printed and then reported
        // through onFacebookError; a success hands the LoginResult to onConnected.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        listener.onConnected(loginResult);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                        listener.onFacebookError();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the default handling, so fragments still receive their own results through
        // super before the login result is forwarded.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // The item counts as handled only if onSearchRequested reports that search
                // started.
                return onSearchRequested();
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
