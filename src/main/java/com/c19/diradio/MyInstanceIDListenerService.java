package com.c19.diradio;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Receives InstanceID token refresh callbacks and registers the refreshed token with the backend.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    String TAG = this.getClass().getName();

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        if (MainActivity.mThis != null) MainActivity.mThis.registerToken();
    }
}
