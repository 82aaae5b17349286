/*
 * Stand-in for Play Services' GcmListenerService. A push message reaches the service as the
 * platform hands it over: started with an intent whose extras are the message's data plus its
 * sender under "from". onStartCommand takes "from" out and calls onMessageReceived(from, data);
 * an intent without a sender is no message and is dropped.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			Bundle data = new Bundle(extras);
			String from = data.getString("from");
			data.remove("from");
			if (from != null) {
				onMessageReceived(from, data);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
