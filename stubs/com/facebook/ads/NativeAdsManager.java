/*
 * Stand-in for Facebook Audience Network's NativeAdsManager: loadAds makes the number of ads
 * asked for and reports onAdsLoaded to the listener on the main looper; nextNativeAd hands them
 * out in turn (null before they are loaded).
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

	public interface Listener {
		void onAdsLoaded();

		void onAdError(AdError adError);
	}

	private final int numAdsRequested;
	private final List<NativeAd> ads = new ArrayList<NativeAd>();
	private int nextIndex;
	private Listener listener;

	public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
		this.numAdsRequested = numAdsRequested;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadAds() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ads.clear();
				nextIndex = 0;
				for (int i = 0; i < numAdsRequested; i++) {
					ads.add(new NativeAd());
				}
				if (listener != null) {
					listener.onAdsLoaded();
				}
			}
		});
	}

	public NativeAd nextNativeAd() {
		if (ads.isEmpty()) {
			return null;
		}
		NativeAd ad = ads.get(nextIndex);
		nextIndex = (nextIndex + 1) % ads.size();
		return ad;
	}
}
