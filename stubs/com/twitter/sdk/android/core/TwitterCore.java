/*
 * Stand-in for Twitter Kit's TwitterCore. It signs in the account that a run sets with setAccount
 * (user id, user name, token, secret): a login makes a session for that account the active one
 * and reports success; with no account set the login is reported as cancelled (failure). The
 * result is posted to the main looper, as a login's result comes back later in the SDK.
 */
package com.twitter.sdk.android.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TwitterCore {

	private static TwitterCore instance;

	private static TwitterSession account;

	private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

	private TwitterCore() {
	}

	/**
	 * Sets the account the next logins sign in; a null user name means no account (logins are
	 * cancelled).
	 */
	public static synchronized void setAccount(long userId, String userName, String token, String secret) {
		account = userName == null ? null
				: new TwitterSession(new TwitterAuthToken(token, secret), userId, userName);
	}

	public static synchronized TwitterCore getInstance() {
		if (instance == null) {
			instance = new TwitterCore();
		}
		return instance;
	}

	public SessionManager<TwitterSession> getSessionManager() {
		return sessionManager;
	}

	public TwitterApiClient getApiClient() {
		return new TwitterApiClient(sessionManager.getActiveSession());
	}

	public void logIn(Activity activity, final Callback<TwitterSession> callback) {
		final TwitterSession session;
		synchronized (TwitterCore.class) {
			session = account;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null) {
					if (callback != null) {
						callback.failure(new TwitterException("Authorization failed, the login was cancelled."));
					}
					return;
				}
				sessionManager.setActiveSession(session);
				if (callback != null) {
					callback.success(new Result<TwitterSession>(session));
				}
			}
		});
	}
}
