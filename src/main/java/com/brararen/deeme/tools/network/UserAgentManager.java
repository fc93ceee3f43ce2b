/*
 * Builds the User-Agent header value from the app name, the version with any hyphen suffix
 * removed, and the device's Android release.
 */
package com.brararen.deeme.tools.network;

import android.os.Build;

public class UserAgentManager {
    public static final String HEADER_USER_AGENT = "User-Agent";

    public static String getUserAgent() {
        String versionName = getVersionNameWithoutSuffix();
        return "DeeMe/" + versionName + " Android/" + Build.VERSION.RELEASE;
    }

    public static String getVersionNameWithoutSuffix() {
        String versionName = "2.0.17";
        return versionName.split("-")[0];
    }
}
