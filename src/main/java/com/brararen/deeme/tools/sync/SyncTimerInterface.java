/*
 * Pairs a due check with a deadline reset for each of four synced data kinds. Callers check first
 * and reset after syncing.
 */
package com.brararen.deeme.tools.sync;

public interface SyncTimerInterface {
    boolean isFriendsSyncRequired();
    void resetFriendsSyncTimer();
    boolean isIconsSyncRequired();
    void resetIconsSyncTimer();
    boolean isFontsSyncRequired();
    void resetFontsSyncTimer();
    boolean isBroadcastsSyncRequired();
    void resetBroadcastsSyncTimer();
}
