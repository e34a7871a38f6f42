/*
 * Single-method listener invoked with no arguments when something reports it is ready.
 */
package com.melvotor.baselib.callback;

public interface ReadyCallback {
    /**
     *Ready for callback
     */
    void onReady();
}
