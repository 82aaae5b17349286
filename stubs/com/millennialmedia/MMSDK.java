/*
 * Stand-in for Millennial Media's MMSDK. The stand-in's ads need no set-up and no user data, so
 * both calls only take what they are given.
 */
package com.millennialmedia;

import android.app.Activity;

public final class MMSDK {

	private MMSDK() {
	}

	public static void initialize(Activity activity) {
	}

	public static void setUserData(UserData userData) {
	}
}
