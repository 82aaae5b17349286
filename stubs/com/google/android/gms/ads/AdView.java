/*
 * Stand-in for Google Mobile Ads' AdView: a plain view that shows the word "Ad". loadAd reports
 * onAdLoaded to the listener on the main looper; isLoading is true until then.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a fixed "Ad" label and ignores the ad unit id; every load succeeds, unlike Google Mobile
 * Ads' AdView, which can report onAdFailedToLoad.
 */
public class AdView extends TextView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loading;
	private final Runnable loaded = new Runnable() {
		@Override
		public void run() {
			loading = false;
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		}
	};

	public AdView(Context context) {
		super(context);
		init();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setText("Ad");
		setGravity(Gravity.CENTER);
	}

	public void setAdSize(AdSize adSize) {
		setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeightDp(),
				getResources().getDisplayMetrics()));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		handler.removeCallbacks(loaded);
		loading = true;
		handler.post(loaded);
	}

	public boolean isLoading() {
		return loading;
	}

	public void destroy() {
		handler.removeCallbacks(loaded);
		loading = false;
		adListener = null;
	}
}
