/*
 * Decides when four kinds of data (friends, icons, fonts and broadcasts) are due to sync again.
 * Each reset stores a deadline in preferences: the current time plus that kind's interval. Each
 * check compares the clock against that stored deadline. Once the deadline has passed, the check
 * keeps returning true until the matching reset runs.
 */
package com.brararen.deeme.tools.sync;

import android.content.Context;

import com.brararen.deeme.tools.PreferenceUtils;

public class SyncTimer implements SyncTimerInterface {
    private Context context;

    public SyncTimer(Context context) {
        this.context = context;
    }

    @Override
    public boolean isFriendsSyncRequired() {
        long time = PreferenceUtils.getFriendsSyncTime(context);
        // True only once the clock is strictly past the stored deadline. A time exactly equal to
        // it still reports no sync needed.
        return System.currentTimeMillis() > time;
    }

    @Override
    public void resetFriendsSyncTimer() {
        // Deadline is now plus 4 hours, that is 14,400,000 ms. The int product fits before it is
        // widened to long.
        long time = System.currentTimeMillis() + (4 * 60 * 60 * 1000);
        PreferenceUtils.setFriendsSyncTime(context, time);

    }

    @Override
    public boolean isIconsSyncRequired() {
        long time = PreferenceUtils.getIconsSyncTime(context);
        return System.currentTimeMillis() > time;
    }

    @Override
    public void resetIconsSyncTimer() {
        // 2 hours, that is 7,200,000 ms after now.
        long time = System.currentTimeMillis() + (2 * 60 * 60 * 1000);
        PreferenceUtils.setIconsSyncTime(context, time);
    }

    @Override
    public boolean isFontsSyncRequired() {
        long time = PreferenceUtils.getFontsSyncTime(context);
        return System.currentTimeMillis() > time;
    }

    @Override
    public void resetFontsSyncTimer() {
        // 6 hours, that is 21,600,000 ms, the longest interval here.
        long time = System.currentTimeMillis() + (6 * 60 * 60 * 1000);
        PreferenceUtils.setFontsSyncTime(context, time);
    }

    @Override
    public boolean isBroadcastsSyncRequired() {
        long time = PreferenceUtils.getBroadcastsSyncTime(context);
        return System.currentTimeMillis() > time;
    }

    @Override
    public void resetBroadcastsSyncTimer() {
        // 10 minutes, that is 600,000 ms, so broadcasts come due soonest.
        long time = System.currentTimeMillis() + (10 * 60 * 1000);
        PreferenceUtils.setBroadcastsSyncTime(context, time);
    }
}
