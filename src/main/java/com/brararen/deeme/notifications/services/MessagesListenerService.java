/*
 * Receives push messages, turns each data bundle into a Message and passes it to a
 * NotificationsHandler only when its recipient matches the account id stored in preferences. The
 * handler is built once in onCreate from the application's data managers and reused for every
 * message. Delivery goes either straight to handleMessage or, on the delayed path, after a
 * preference-defined number of seconds on the main thread.
 */
package com.brararen.deeme.notifications.services;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.notifications.entities.Message;
import com.brararen.deeme.notifications.factories.MessageFactory;
import com.brararen.deeme.notifications.tools.NotificationsHandler;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MessagesListenerService extends GcmListenerService {
    private static final String TAG = "GcmMessagesListener";

    private NotificationsHandler notificationsHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        // The cast requires the app's Application class to be a BaseApplication, or the service
        // fails when it is created.
        final BaseApplication application = (BaseApplication) getApplication();
        // Created before any message callback can arrive, so onMessageReceived can rely on this
        // field being set.
        this.notificationsHandler = new NotificationsHandler(
                application.getUserDataManager(),
                application.getGroupDataManager(),
                application.getPostDataManager(),
                application.getNotificationDataManager());
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(final String from, final Bundle data) {
        // Build type of this build; non-release builds delay handling by a debug preference
        if ("release".equals("release")) {
            handleMessage(from, data);
        } else {
                // Read on each message, so a changed delay preference applies to the next message
                // received.
                final long delayInSeconds = PreferenceUtils.getDebugNotificationsDelay(getApplicationContext());

                // A single item is emitted after the delay and observed on the main thread, so
                // handleMessage then runs there with the captured from and data.
                Observable.just(null)
                        .delay(delayInSeconds, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<Object>() {
                            @Override
                            public void onNext(Object o) {
                                handleMessage(from, data);
                            }
                        });
            }

    }

    private void handleMessage(String from, Bundle data) {
        Log.e("onMessageReceived", "From: " + from);

        final Message message = MessageFactory.buildFromBundle(data);
        Log.e("notification", message.toString());

        // The account id is read per message, so messages follow whichever account is currently
        // stored.
        final UUID currentAccountId = PreferenceUtils.getAccountId(this);
        // Messages addressed to any other account are dropped without a notification.
        if (message.recipientIs(currentAccountId)) {
            this.notificationsHandler.handleMessage(message, currentAccountId);
        }

    }

}
