/*
 * Stand-in for Millennial Media's MMLog. The stand-in writes no log, so the level changes
 * nothing.
 */
package com.millennialmedia;

import android.util.Log;

public final class MMLog {

	public static final int DEBUG = Log.DEBUG;

	private MMLog() {
	}

	public static void setLogLevel(int level) {
	}
}
