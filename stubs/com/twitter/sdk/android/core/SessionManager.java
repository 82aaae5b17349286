/*
 * Stand-in for Twitter Kit's SessionManager: holds the active session, which a login sets.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

	private T activeSession;

	public synchronized T getActiveSession() {
		return activeSession;
	}

	synchronized void setActiveSession(T session) {
		activeSession = session;
	}
}
