/*
 * Stand-in for Play Services' InstanceID: gives the registration token for push messages, a
 * random id made once per install (kept in the app's preferences).
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static final String PREFS = "com.google.android.gms.iid.InstanceID";
	private static final String KEY_ID = "instance_id";

	private static InstanceID instance;

	private final String id;

	private InstanceID(String id) {
		this.id = id;
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = prefs.getString(KEY_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_ID, id).commit();
			}
			instance = new InstanceID(id);
		}
		return instance;
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		return id;
	}
}
