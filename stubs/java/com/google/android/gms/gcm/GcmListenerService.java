// Stand-in for the unserved Google Cloud Messaging library (push service): hands each message that
// GcmReceiver delivers to onMessageReceived on a background thread, then stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The sender rides in the "from" extra; the rest is the message.
                Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
                String from = data.getString("from");
                data.remove("from");
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
