/*
 * Stand-in for Twitter Kit's Callback: what the app implements to hear how a login or an API
 * call ended.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}
