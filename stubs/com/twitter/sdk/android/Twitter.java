/*
 * Stand-in for Twitter Kit's Twitter kit: made with the app's key and secret and handed to
 * Fabric.with; gives the session manager of the stand-in TwitterCore. The account a login signs
 * in is set with TwitterCore.setAccount.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

	public Twitter(TwitterAuthConfig authConfig) {
	}

	public static SessionManager<TwitterSession> getSessionManager() {
		return TwitterCore.getInstance().getSessionManager();
	}
}
