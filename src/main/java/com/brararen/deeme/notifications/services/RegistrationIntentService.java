/*
 * Fetches an instance-ID push token and registers it with the backend for the stored account,
 * recording the outcome in a "token sent" preference flag. onHandleIntent runs on the
 * IntentService worker thread, so the blocking token fetch happens off the main thread. A failed
 * fetch and a failed server call both set the flag to false.
 */
package com.brararen.deeme.notifications.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.brararen.deeme.notifications.entities.Token;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;

import java.io.IOException;
import java.util.UUID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network I/O and throws IOException on failure, which skips the
            // server call.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            sendRegistrationToServer(token);
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the flag records that no token reached the server.
            PreferenceUtils.setGCMTokenSent(this, false);
        }

    }

    private void sendRegistrationToServer(String token) {
        final UUID userId = PreferenceUtils.getAccountId(getApplicationContext());

        final DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        // The Token pairs the token string with the version name trimmed by getVersionName.
        service.addToken(userId, new Token(token, getVersionName()))
                .subscribe(new SimpleSubscriber<Void>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.e("token", "failed");
                        e.printStackTrace();
                        PreferenceUtils.setGCMTokenSent(RegistrationIntentService.this, false);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        Log.e("token", "registered");
                        // The flag becomes true only here, so a call that completes without
                        // emitting leaves it unchanged.
                        PreferenceUtils.setGCMTokenSent(RegistrationIntentService.this, true);
                    }
                });
    }

    // Version name without any "-suffix"
    private String getVersionName() {
        final String versionName = "2.0.17";
        // With "2.0.17" indexOf returns -1 and the name is returned whole; "2.0.17-beta" would
        // give "2.0.17". The check is > 0, so a name starting with a dash is also kept whole.
        final int dashIndex = versionName.indexOf('-');
        if (dashIndex > 0) {
            return versionName.substring(0, dashIndex);
        } else {
            return versionName;
        }
    }

}
