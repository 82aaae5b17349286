package com.c19.util;

/**
 * Result listener for the calls in Core. Status calls answer through onComplete(String[], Object),
 * list calls through onComplete(Object[], Object) with a typed array, and failures through
 * onException. All three do nothing here, so a listener overrides only what its call uses.
 * Neither onComplete forwards to the other.
 */
public abstract class BasicAsyncCallback {

    public void onComplete(Object[] resp, Object state) {
    }

    public void onComplete(String[] resp, Object state) {
    }

    public void onException(Exception e, Object state) {
    }
}
