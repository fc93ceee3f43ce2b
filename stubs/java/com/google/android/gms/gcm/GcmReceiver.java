// Stand-in for the unserved Google Cloud Messaging library (push service): takes a message intent
// and starts the app's GcmListenerService for it with the message's extras. It reaches no server.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info != null) {
            service.setClassName(context, info.serviceInfo.name).putExtras(intent);
            context.startService(service);
        }
    }
}
