/*
 * Describes one change on the list state stream: a type code plus an optional post, used by
 * post-changed, post-deleted and addToFront's data event, or an optional throwable, used by
 * TYPE_ERROR. Every constructor ends in the three-argument one, leaving any field it does not take
 * null.
 */
package com.brararen.deeme.broadcasts.state;

import android.support.annotation.Nullable;

import com.brararen.deeme.models.Post;

public class BroadcastsListStateEvent {

    /**
     * Codes for the type field; only TYPE_ERROR events are built with a throwable in the list
     * state.
     */
    public static final int TYPE_DATA_CHANGED = 0;
    public static final int TYPE_LOADING_STATE_CHANGED = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_POST_CHANGED = 3;
    public static final int TYPE_POST_DELETED = 4;

    public final int type;

    @Nullable
    public final Post post;

    @Nullable
    public final Throwable throwable;

    public BroadcastsListStateEvent(int type) {
        this(type, null, null);
    }

    public BroadcastsListStateEvent(int type, Throwable throwable) {
        this(type, null, throwable);
    }

    public BroadcastsListStateEvent(int type, Post post) {
        this(type, post, null);
    }

    public BroadcastsListStateEvent(int type, @Nullable Post post, @Nullable Throwable throwable) {
        this.type = type;
        this.post = post;
        this.throwable = throwable;
    }
}
