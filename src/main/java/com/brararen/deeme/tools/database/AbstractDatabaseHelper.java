/*
 * Opens an ORMLite SQLite database, either the shared "main.db" file or a file named after a
 * user's UUID, and wraps database work in RxJava Observables. Subclasses pass a Callable to
 * execute or executeBatch, and nothing touches the database until the returned Observable is
 * subscribed. Work then runs on one background thread owned by this helper instance, so tasks from
 * the same helper run one at a time in subscription order. executeBatch also wraps the Callable in
 * a transaction, and failures in either path reach the subscriber's onError and are reported to
 * Crashlytics.
 */
package com.brararen.deeme.tools.database;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public abstract class AbstractDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "main.db";

    /**
     * Passed to SQLiteOpenHelper, so raising it makes existing database files go through the
     * upgrade path on next open.
     */
    private static final int DATABASE_VERSION = 20;

    /**
     * One thread per helper instance, so two helpers on the same file do not serialize against
     * each other.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    public AbstractDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public AbstractDatabaseHelper(Context context, UUID userId) {
        // Gives each user a separate file, for example a UUID string followed by ".db".
        super(context, userId.toString() + ".db", null, DATABASE_VERSION);
    }

    /**
     * Runs on the caller's thread when execute or executeBatch is called, not at subscription, so
     * the stack trace shows who asked for the work.
     */
    private void logAnalytics() {
        if (Fabric.isInitialized()) {
            Crashlytics.setInt("DATABASE_VERSION", DATABASE_VERSION);
            Crashlytics.log(Arrays.toString(Thread.currentThread().getStackTrace()));
        }
    }

    /**
     * The Callable runs again on every subscription, so subscribing twice performs the database
     * work twice.
     */
    protected <T> Observable<T> execute(final Callable<T> callable) {
        logAnalytics();
        Observable<T> observable = Observable.create(
                new Observable.OnSubscribe<T>() {
                    @Override
                    public void call(Subscriber<? super T> subscriber) {
                        try {
                            T value = callable.call();
                            subscriber.onNext(value);
                            subscriber.onCompleted();
                        } catch (Exception exception) {
                            subscriber.onError(exception);
                            Crashlytics.logException(exception);
                        }
                    }
                });
        // Without subscribeOn the Callable would run on whichever thread subscribes, possibly the
        // main thread; results are also delivered on this thread unless the caller adds observeOn.
        return observable.subscribeOn(scheduler);
    }

    protected <T> Observable<T> executeBatch(final Callable<T> callable) {
        logAnalytics();
        Observable<T> observable = Observable.create(
                new Observable.OnSubscribe<T>() {
                    @Override
                    public void call(Subscriber<? super T> subscriber) {
                        try {
                            // Commits when the Callable returns and rolls back when it throws, so
                            // a failed batch leaves no partial writes before onError is sent.
                            T value = TransactionManager.callInTransaction(getConnectionSource(),
                                    callable);
                            subscriber.onNext(value);
                            subscriber.onCompleted();
                        } catch (Exception exception) {
                            subscriber.onError(exception);
                            Crashlytics.logException(exception);
                        }
                    }
                });
        return observable.subscribeOn(scheduler);
    }
}
