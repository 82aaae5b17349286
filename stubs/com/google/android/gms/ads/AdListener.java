/*
 * Stand-in for Google Mobile Ads' AdListener: what the app overrides to hear about an AdView.
 * The stand-in's AdView reports onAdLoaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
