/*
 * Stand-in for Facebook Audience Network's AdListener: what the app implements to hear about one
 * ad. The stand-in's NativeAd reports clicks on the view registered for it.
 */
package com.facebook.ads;

public interface AdListener {

	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
