// Stand-in for the unserved Crashlytics SDK (crash-report service): every call is accepted and
// nothing is sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
    }

    public static void log(String message) {
    }

    public static void log(int priority, String tag, String message) {
    }

    public static void setString(String key, String value) {
    }

    public static void setInt(String key, int value) {
    }
}
