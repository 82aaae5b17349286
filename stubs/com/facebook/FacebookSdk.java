/*
 * Stand-in for the Facebook SDK's FacebookSdk: the app calls sdkInitialize before using the
 * login classes. The stand-in talks to no server, so there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
	}
}
