/*
 * Stand-in for Twitter Kit's User model: the profile fields the app reads.
 */
package com.twitter.sdk.android.core.models;

public class User {

	public final String description;
	public final String profileBackgroundImageUrl;
	public final String profileImageUrl;

	public User(String description, String profileBackgroundImageUrl, String profileImageUrl) {
		this.description = description;
		this.profileBackgroundImageUrl = profileBackgroundImageUrl;
		this.profileImageUrl = profileImageUrl;
	}
}
