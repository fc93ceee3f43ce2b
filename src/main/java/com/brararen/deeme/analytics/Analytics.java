/*
 * Sends usage data to Google Analytics and, for the user id, also to Flurry. A single lazily
 * created Tracker, held per instance, backs every hit. Each public method fetches it through
 * getDefaultTracker, so no setup call has to come first, and the Application passed in is the only
 * context it needs. Events, screen views and custom dimensions go to Google Analytics only.
 */
package com.brararen.deeme.analytics;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brararen.deeme.R;

import java.util.UUID;

public class Analytics {
    public static final String PROPERTY = "UA-00000000-0";
    /**
     * Passed to setSampleRate, which takes a percentage, so hits come from about 10 percent of
     * clients.
     */
    public static final double SAMPLE_RATE = 10.0;

    public static final String ACTION_POST = "1to1_post";
    public static final String ACTION_BROADCAST_COMMENT = "action_broadcast_comment";
    public static final String ACTION_1TO1_COMMENT = "action_1to1_comment";
    public static final String ACTION_GROUP_POST = "group_post";
    public static final String ACTION_GROUP_COMMENT = "action_comment";
    public static final String ACTION_BROADCAST = "broadcast";
    public static final String CATEGORY_COMMENT = "comment";
    public static final String CATEGORY_POST = "post";

    public static final int DIMENSION_USER_TYPE = 1;
    public static final String DIMENSION_VALUE_NEW = "new";
    public static final String DIMENSION_VALUE_OLD = "old";
    /**
     * Google Analytics' user id field; setUserId stores it on the tracker, so later hits carry it.
     */
    public static final String FIELD_USER_ID = "&uid";

    private Tracker tracker;
    private Application application;

    public Analytics(Application application) {
        this.application = application;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. Its configuration comes
     * from the global_tracker XML resource, with advertising id collection turned on.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(application).newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
            tracker.setSampleRate(SAMPLE_RATE);
        }
        return tracker;
    }

    public void setUserId(UUID id) {
        getDefaultTracker().set(FIELD_USER_ID, id.toString());

        FlurryAgent.setUserId(id.toString());
    }

    /**
     * The name is stored on the tracker before the screen view is sent, so that hit, and later
     * hits until the next call, carry it.
     */
    public void setScreenName(String name) {
        getDefaultTracker().setScreenName(name);
        getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendDimension(int dimension, String value) {
        getDefaultTracker().send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(dimension, value)
                .build());
    }

    public void sendEvent(String category, String action, int value) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setValue(value)
                .build());
    }

}
