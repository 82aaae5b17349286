/*
 * Stand-in for Twitter Kit's AccountService: verifyCredentials answers with the profile of the
 * session's account. The stand-in account has only an id, a name and a token, so the bio and the
 * image addresses are empty. Without a session the call fails. The answer is posted to the main
 * looper, as the SDK's callbacks run there.
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

	private final TwitterSession session;

	public AccountService(TwitterSession session) {
		this.session = session;
	}

	public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null) {
					callback.failure(new TwitterException("No signed-in session."));
				} else {
					callback.success(new Result<User>(new User("", "", "")));
				}
			}
		});
	}
}
