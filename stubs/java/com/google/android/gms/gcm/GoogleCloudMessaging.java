// Stand-in for the unserved Google Cloud Messaging library (push service): only the token scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
