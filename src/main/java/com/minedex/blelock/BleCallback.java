package com.minedex.blelock;

/**
 * Every callback receives the status first; the controller reports 1 whenever an operation finally
 * fails.
 */
public interface BleCallback {
    interface ResultCallback1<T> {
        void onResult(int status, T payload);
    }

    interface ResultCallback2<A, B> {
        void onResult(int status, A extra, B payload);
    }

    interface ResultCallback3<A, B, C> {
        void onResult(int status, A extra, B code, C message);
    }

    interface ResultCallback4<A, B, C, D> {
        void onResult(int status, A extra, B code, C reply, D message);
    }

    void onResult(int status);
}
