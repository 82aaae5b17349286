/*
 * Stand-in for Twitter Kit's TwitterLoginButton: a plain button; a click logs in through the
 * stand-in TwitterCore and reports to the callback set on it. The login opens no activity, so no
 * activity result belongs to it.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

	private Callback<TwitterSession> callback;

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setText("Log in with Twitter");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
				TwitterCore.getInstance().logIn(activity, callback);
			}
		});
	}

	public void setCallback(Callback<TwitterSession> callback) {
		this.callback = callback;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
