/*
 * Stand-in for the Facebook SDK's LoginManager. It signs in the account that a run sets with
 * setAccount (user id, name, token): a login gives an AccessToken for that account with the
 * permissions asked for, makes it the current token and reports onSuccess to the registered
 * callback. With no account set, the login is reported as cancelled (onCancel). The result is
 * posted to the main looper, so a callback registered right after the login call still gets it,
 * as with the SDK.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {

	private static LoginManager instance;

	private static String accountUserId;
	private static String accountName;
	private static String accountToken;

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	/**
	 * Sets the account the next logins sign in; a null user id means no account (logins are
	 * cancelled).
	 */
	public static synchronized void setAccount(String userId, String name, String token) {
		accountUserId = userId;
		accountName = name;
		accountToken = token;
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	private void logIn(Collection<String> permissions) {
		final String userId;
		final String name;
		final String token;
		synchronized (LoginManager.class) {
			userId = accountUserId;
			name = accountName;
			token = accountToken;
		}
		final List<String> asked = new ArrayList<String>();
		if (permissions != null) {
			asked.addAll(permissions);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId == null) {
					if (callback != null) {
						callback.onCancel();
					}
					return;
				}
				AccessToken accessToken = new AccessToken(token, userId, name, asked);
				AccessToken.setCurrentAccessToken(accessToken);
				if (callback != null) {
					callback.onSuccess(new LoginResult(accessToken));
				}
			}
		});
	}
}
