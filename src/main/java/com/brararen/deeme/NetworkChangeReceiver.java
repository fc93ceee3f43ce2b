package com.brararen.deeme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hands each connectivity change on to BaseApplication, whose subscribers (ConnectionService)
 * reconnect and send what waited while offline.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ((BaseApplication) context.getApplicationContext())
                .onNetworkConnectivityChanged(network != null && network.isConnected());
    }
}
