/*
 * Stand-in for Facebook Audience Network's NativeAd: one ad handed out by NativeAdsManager.
 * Clicks on the view registered for it are reported to its AdListener.
 */
package com.facebook.ads;

import android.view.View;

public class NativeAd implements Ad {

	private AdListener adListener;
	private View registeredView;

	NativeAd() {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void registerViewForInteraction(View view) {
		unregisterView();
		registeredView = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdClicked(NativeAd.this);
				}
			}
		});
	}

	public void unregisterView() {
		if (registeredView != null) {
			registeredView.setOnClickListener(null);
			registeredView.setClickable(false);
			registeredView = null;
		}
	}
}
