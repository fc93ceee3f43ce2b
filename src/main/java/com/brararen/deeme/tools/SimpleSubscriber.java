package com.brararen.deeme.tools;

import android.util.Log;

import rx.Subscriber;

/**
 * A Subscriber that does nothing unless a method is overridden; onError only logs.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "SimpleSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError", e);
    }

    @Override
    public void onNext(T t) {
    }
}
