package com.c19.diradio;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Receives InstanceID token refresh callbacks and ignores the refreshed token.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    String TAG = this.getClass().getName();

    /**
     * Called if InstanceID token is updated. Nothing is done with the token here.
     */
    @Override
    public void onTokenRefresh() {
    }
}
