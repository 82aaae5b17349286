/*
 * Stand-in for Facebook Audience Network's NativeAdViewAttributes: the colours NativeAdView.render
 * uses. The stand-in's ad view has no button, so it uses the background and title colours.
 */
package com.facebook.ads;

import android.graphics.Color;

public class NativeAdViewAttributes {

	int backgroundColor = Color.WHITE;
	int titleTextColor = Color.BLACK;

	public NativeAdViewAttributes setBackgroundColor(int color) {
		backgroundColor = color;
		return this;
	}

	public NativeAdViewAttributes setTitleTextColor(int color) {
		titleTextColor = color;
		return this;
	}

	public NativeAdViewAttributes setButtonTextColor(int color) {
		return this;
	}

	public NativeAdViewAttributes setButtonColor(int color) {
		return this;
	}
}
