// Stand-in for the unserved Fabric SDK (crash-report service): starting it only marks it started;
// nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
