/*
 * Sets up app-wide services once per process and hands them to screens through getters. onCreate
 * configures crash reporting, analytics and the network and auth singletons, then builds the data
 * managers in dependency order on one shared main database. It also sets up the image loader,
 * fonts, icons and sync timer, and turns system connectivity broadcasts into connectivity events.
 * Several publish subjects act as in-process event buses: errors, last-seen updates, comments,
 * post actions and connectivity changes. The post-action subject is shared by the group and post
 * data managers.
 */
package com.brararen.deeme;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.brararen.deeme.analytics.Analytics;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.LastSeen;
import com.brararen.deeme.notifications.tools.NativeNotificationsHandler;
import com.brararen.deeme.post.action.PostAction;
import com.brararen.deeme.tools.CacheManager;
import com.brararen.deeme.tools.CameraManager;
import com.brararen.deeme.tools.DataManager;
import com.brararen.deeme.tools.IconsManager;
import com.brararen.deeme.tools.data.GroupDataManager;
import com.brararen.deeme.tools.data.NotificationDataManager;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UnseenPostsDataManager;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.database.DatabaseHelper;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.font.FontsManager;
import com.brararen.deeme.tools.network.AuthenticationManager;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.sync.SyncTimer;
import com.brararen.deeme.tools.sync.SyncTimerInterface;

import io.fabric.sdk.android.Fabric;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BaseApplication extends Application {

    /**
     * Image options used as the loader's defaults. Results go to both memory and disk caches, and
     * EXIF orientation is applied. The builder is only built in onCreate, and only if the loader
     * was not initialised yet.
     */
    private static final DisplayImageOptions.Builder displayer = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new BitmapDisplayer() {
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    // A wrapped view that has already been released comes back null, so the bitmap
                    // is dropped.
                    ImageView imageView = (ImageView) imageAware.getWrappedView();
                    if (imageView != null) {
                        BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
                        imageView.setImageDrawable(drawable);
                        // Memory-cache hits appear at once at full alpha. Disk or network loads
                        // fade in from 0 to 255 over 400 ms, so only images that took time to
                        // arrive animate.
                        if (loadedFrom == LoadedFrom.MEMORY_CACHE) {
                            imageView.setAlpha(255);
                        }
                        else {
                            ObjectAnimator.ofInt(imageView, "alpha", 0, 255).setDuration(400).start();
                        }
                    }
                }
            });

    private Analytics analytics;
    /**
     * Passed to both GroupDataManager and PostDataManager, so post actions from either reach the
     * same subscribers. A PublishSubject only delivers to current subscribers, so values emitted
     * while nobody listens are lost.
     */
    private final PublishSubject<PostAction> postObservable = PublishSubject.create();
    private final PublishSubject<Comment> commentObservable = PublishSubject.create();
    private final PublishSubject<LastSeen> lastSeenObservable = PublishSubject.create();
    private final PublishSubject<Throwable> errorObservable = PublishSubject.create();
    private final PublishSubject<Boolean> connectivityObservable = PublishSubject.create();

    private CameraManager cameraManager;
    private UserDataManager userDataManager;
    private GroupDataManager groupDataManager;
    private PostDataManager postDataManager;
    /**
     * Built when the application object is constructed, before onCreate. Its getMainDatabase call
     * creates the lazy main database, which the managers built in onCreate then reuse.
     */
    private final NotificationDataManager notificationDataManager = new NotificationDataManager(getMainDatabase(), AuthorizedNetworkManager.getInstance().getService());

    private FontsManager fontsManager;
    private IconsManager iconsManager;
    private SyncTimerInterface syncTimer;
    /**
     * One database helper per account id, filled by getDatabase.
     */
    private final ConcurrentMap<UUID,IDeemeDatabase> databaseHashMap = new ConcurrentHashMap<>();
    private IDeemeDatabase mainDatabase;
    private UnseenPostsDataManager unseenPostsDataManager;

    public NotificationDataManager getNotificationDataManager() {
        return notificationDataManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The network manager gets its context before any manager below receives its service.
        AuthorizedNetworkManager.getInstance().setContext(getApplicationContext());

        Fabric.with(this, new Crashlytics());
        Crashlytics.setString("REVISION_NAME", com.brararen.deeme.BuildConfig.REVISION_NAME);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        FacebookSdk.sdkInitialize(getApplicationContext());
        DataManager.getInstance().init(this);
        AuthenticationManager.getInstance().init(this);

        analytics = new Analytics(this);
        // The user manager is created first because the group and post managers take it as a
        // dependency.
        userDataManager = new UserDataManager(getMainDatabase(), AuthorizedNetworkManager.getInstance().getService(), AuthorizedNetworkManager.getInstance().getServiceWrapper());
        groupDataManager = new GroupDataManager(getMainDatabase(), AuthorizedNetworkManager.getInstance().getService(), userDataManager, postObservable);
        // Must exist before PostDataManager, which receives it.
        unseenPostsDataManager = new UnseenPostsDataManager(getMainDatabase(), AuthorizedNetworkManager.getInstance().getService());

        postDataManager = new PostDataManager(getMainDatabase(), AuthorizedNetworkManager.getInstance().getService(), userDataManager, unseenPostsDataManager, postObservable);
        // Needs the user, post and notification managers, so it runs after all three exist.
        NativeNotificationsHandler.getInstance().init(getApplicationContext(), getMainDatabase(), userDataManager, postDataManager, notificationDataManager);

        // Skipped when the loader is already set up, so a second init call is never made.
        if (!ImageLoader.getInstance().isInited()) {
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(displayer.build())
                    .build();
            ImageLoader.getInstance().init(config);
        }
        cameraManager = new CameraManager(getBaseContext());
        final CacheManager cacheManager = new CacheManager(this);
        fontsManager = new FontsManager(getMainDatabase(), AuthorizedNetworkManager.getInstance().getService(), cacheManager);
        iconsManager = new IconsManager(getMainDatabase(), cacheManager);
        syncTimer = new SyncTimer(this);
        // Receiver registered on the application, so it stays active for the whole process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is true only when there is no network at all. A missing extra defaults
                // to false, which is reported as connected.
                onNetworkConnectivityChanged(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached and before onCreate, so classes in
        // secondary dex files can be loaded from then on.
        MultiDex.install(this);
    }

    /**
     * Errors sent while no screen is subscribed are dropped. BaseActivity only listens between
     * onResume and onPause.
     */
    public void sendError(Throwable throwable) {
        errorObservable.onNext(throwable);
    }

    public Observable<Throwable> getErrorObservable() {
        return errorObservable;
    }

    /**
     * Synchronized so the check-then-put is atomic, and concurrent callers for one account get the
     * same helper. The backing ConcurrentHashMap rejects a null id with NullPointerException.
     */
    public synchronized IDeemeDatabase getDatabase(UUID accountId) {
        IDeemeDatabase database;
        if (databaseHashMap.containsKey(accountId)) {
            database = databaseHashMap.get(accountId);
        } else {
            database = new DatabaseHelper(this, accountId);
            databaseHashMap.put(accountId, database);
        }


        return database;
    }

    /**
     * Lazy and synchronized, so every caller, including the field initialiser above, shares a
     * single main database instance.
     */
    public synchronized IDeemeDatabase getMainDatabase() {
        if (mainDatabase == null) {
            mainDatabase = new DatabaseHelper(this);
        }
        return mainDatabase;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the in-memory image cache is cleared; the disk cache stays.
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void sendLastSeen(LastSeen lastSeen) {
        lastSeenObservable.onNext(lastSeen);
    }

    public Observable<LastSeen> getLastSeenObservable() {
        return lastSeenObservable;
    }


    /**
     * Typed as a PublishSubject rather than an Observable, so callers can also emit comments
     * through it.
     */
    public PublishSubject<Comment> getCommentObservable() {
        return commentObservable;
    }

    public PostDataManager getPostDataManager() {
        return postDataManager;
    }

    public CameraManager getCameraManager(){
        return cameraManager;
    }

    public UserDataManager getUserDataManager() {
        return userDataManager;
    }

    public GroupDataManager getGroupDataManager() {
        return groupDataManager;
    }

    public UnseenPostsDataManager getUnseenPostsDataManager() {
        return unseenPostsDataManager;
    }

    public FontsManager getFontsManager() {
        return fontsManager;
    }

    public IconsManager getIconsManager() {
        return iconsManager;
    }

    public SyncTimerInterface getSyncTimer() {
        return syncTimer;
    }

    public Observable<Boolean> getConnectivityObservable() {
        return connectivityObservable;
    }

    /**
     * Called by the connectivity receiver; public so other code can push a state too.
     */
    public void onNetworkConnectivityChanged(boolean connected) {
        connectivityObservable.onNext(connected);
    }
}
