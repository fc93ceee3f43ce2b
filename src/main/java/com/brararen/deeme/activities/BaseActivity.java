/*
 * Base screen for the app. On create it starts and binds the connection service when an account
 * id, access token and refresh token are all present. After the content view exists it binds views
 * and sets the toolbar. Between resume and pause it shows application-wide errors as Snackbar
 * messages. Fragment helpers all use one tag, which onBackPressed uses to let the current fragment
 * handle back first.
 */
package com.brararen.deeme.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.comments.ConnectionServiceActivity;
import com.brararen.deeme.comments.mqtt.client.ConnectionService;
import com.brararen.deeme.comments.mqtt.client.OnServiceConnected;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.notifications.tools.NativeNotificationsHandler;
import com.brararen.deeme.search.SearchActivity;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthenticationManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import rx.Subscription;
import rx.functions.Action1;

public class BaseActivity extends AppCompatActivity implements ConnectionServiceActivity{
    /**
     * Shared by every added or replaced fragment, so onBackPressed can find one by this tag.
     */
    private static final String FRAGMENT_TAG = "tag";

    @Nullable
    @Bind(R.id.activity_progress_bar)
    View progressView;

    /**
     * Taken from bindService's result and set again on connect; onDestroy only unbinds when it is
     * true.
     */
    private boolean isBound;

    /**
     * Listeners hear only about connections made after they register; later ones can call
     * getConnectionService instead.
     */
    private List<OnServiceConnected> onServiceConnectedListeners = new ArrayList<>();

    public void addOnServiceConnectedListener(final OnServiceConnected listener) {
        onServiceConnectedListeners.add(listener);
    }

    public void removeOnServiceConnectedListener(final OnServiceConnected listener) {
        onServiceConnectedListeners.remove(listener);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            isBound = true;
            // The cast assumes the service runs in this process and returns its local binder.
            connectionService = ((ConnectionService.ConnectionBinder) binder).getService();
            // connect() is called before the listeners run.
            connectionService.connect();

            for(final OnServiceConnected listener : onServiceConnectedListeners) {
                listener.onServiceConnected(connectionService);
            }
        }

        public void onServiceDisconnected(final ComponentName name) {
            // The binding stays in place after a disconnect and is released in onDestroy.
            connectionService = null;
        }
    };

    /**
     * Null until the service connects and again after a disconnect.
     */
    public ConnectionService getConnectionService(){
        return connectionService;
    }

    private ConnectionService connectionService;

    private Subscription errorSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthenticationManager.getInstance().init(getApplicationContext());

        if(PreferenceUtils.getAccountId(getApplicationContext()) != null &&
                AuthenticationManager.getInstance().getAuthToken().access_token != null &&
                PreferenceUtils.getString(this, "refresh_token") != null) {
            // The service is both started and bound, so it keeps running after onDestroy unbinds
            // it.
            startConnectionService();
            isBound = bindService(new Intent(this, ConnectionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void startConnectionService() {
        startService(new Intent(this, ConnectionService.class));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done in onPostCreate because subclasses set their layout in onCreate after calling
        // super, so the views exist only by now.
        ButterKnife.bind(this);

        final View toolbarView = findViewById(R.id.toolbar);
        if (toolbarView != null) {
            setSupportActionBar((Toolbar) toolbarView);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(isBound){
            unbindService(serviceConnection);
        }
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @SuppressLint("CommitTransaction")
    protected void replaceFragment(@IdRes int layoutId, Fragment fragment, boolean addToBackStack) {
        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(layoutId, fragment, FRAGMENT_TAG);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    @SuppressLint("CommitTransaction")
    protected void replaceFragment(@IdRes int layoutId, android.app.Fragment fragment,
            boolean addToBackStack) {
        final android.app.FragmentTransaction transaction = getFragmentManager()
                .beginTransaction()
                .replace(layoutId, fragment, FRAGMENT_TAG);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    @SuppressLint("CommitTransaction")
    protected void addFragment(@IdRes int layoutId, Fragment fragment, boolean addToBackStack) {
        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .add(layoutId, fragment, FRAGMENT_TAG);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    protected void setUpBackButton() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        if (fragment instanceof BaseFragment) {
            if (((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Null until the first onResume. After this, errors sent while paused go unseen.
        if (errorSubscription != null) {
            errorSubscription.unsubscribe();
        }

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        errorSubscription = getBaseApplication().getErrorObservable().subscribe(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }
        });

        // Each resume clears the posted system notifications.
        NativeNotificationsHandler.getInstance().cancelNotifications();
    }

    public BaseApplication getBaseApplication() {
        return ((BaseApplication) getApplication());
    }

    protected void onError(Throwable throwable) {
        String message;

        if (throwable instanceof RetrofitError) {
            RetrofitError e = (RetrofitError) throwable;
            // The kind is checked first so getResponse is read only for HTTP errors. For example,
            // 404 shows the unknown-error text, while 500 or a network failure shows the
            // network-failure text.
            if (e.getKind() == RetrofitError.Kind.HTTP &&
                    e.getResponse().getStatus() >= 400 &&
                    e.getResponse().getStatus() < 500) {
                // Client-side http errors
                message = getString(R.string.error_unknown);
            } else {
                // Network or server failure
                message = getString(R.string.error_network_failure);
            }
        } else {
            // Other unknown errors
            throwable.printStackTrace();
            message = getString(R.string.error_unknown);
        }

        showMessage(message);
    }

    public void showMessage(String message) {

        // The layout must contain a view with id content for the Snackbar to attach to.
        Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public void showMessage(@StringRes int messageId) {
        showMessage(getString(messageId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared for this screen.
            NavUtils.navigateUpFromSameTask(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onSearchRequested() {
        final Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        // Returning true tells the system the search request was handled here.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        return true;
    }

}
