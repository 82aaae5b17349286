/*
 * Stand-in for Play Services' InstanceID: gives the registration token for push messages. The
 * app instance gets a random id once (kept in the app's preferences); a token is that id followed
 * by a SHA-256 digest of the app's package name, the instance id, the sender asked for and the
 * scope, so it stays the same for one install and differs between installs.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID {

	private static final String PREFS = "com.google.android.gms.iid.InstanceID";
	private static final String KEY_ID = "instance_id";

	private static InstanceID instance;

	private final Context context;
	private final String id;

	private InstanceID(Context context, String id) {
		this.context = context;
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
			instance = new InstanceID(app, id);
		}
		return instance;
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((context.getPackageName() + "|" + id + "|" + authorizedEntity + "|" + scope)
					.getBytes("UTF-8"));
			StringBuilder token = new StringBuilder(id).append(':');
			for (byte b : hash) {
				token.append(String.format("%02x", b & 0xff));
			}
			return token.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}
}
