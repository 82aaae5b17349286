/*
 * Stand-in for the Facebook SDK's AccessToken: the token a login gives, for the account that was
 * signed in (see LoginManager.setAccount). It also keeps the account's name, which the stand-in's
 * GraphRequest answers "me" requests from.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	final String userName;
	private final Set<String> permissions;
	private final Set<String> declinedPermissions;

	public AccessToken(String token, String userId, String userName, Collection<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.declinedPermissions = Collections.unmodifiableSet(new HashSet<String>());
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Set<String> getDeclinedPermissions() {
		return declinedPermissions;
	}
}
