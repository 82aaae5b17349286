/*
 * Stand-in for Millennial Media's InlineAd: an inline ad placed in the container the app gives.
 * request puts a plain view that shows the word "Ad" in the container and reports
 * onRequestSucceeded to the listener, on the main looper. The refresh interval is only kept.
 */
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class InlineAd {

	public interface InlineListener {
		void onRequestSucceeded(InlineAd inlineAd);

		void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

		void onClicked(InlineAd inlineAd);

		void onResize(InlineAd inlineAd, int width, int height);

		void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

		void onExpanded(InlineAd inlineAd);

		void onCollapsed(InlineAd inlineAd);

		void onAdLeftApplication(InlineAd inlineAd);
	}

	/** Ad size, by its height in dp. */
	public static class AdSize {
		public static final AdSize BANNER = new AdSize(50);

		private final int height;

		private AdSize(int height) {
			this.height = height;
		}
	}

	public static class InlineAdMetadata {
		private AdSize adSize = AdSize.BANNER;

		public InlineAdMetadata setAdSize(AdSize adSize) {
			this.adSize = adSize;
			return this;
		}
	}

	/** Why a request failed; the stand-in's requests do not fail, so none is made. */
	public static class InlineErrorStatus {
	}

	private final ViewGroup container;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InlineListener listener;
	private int refreshInterval;

	private InlineAd(ViewGroup container) {
		this.container = container;
	}

	public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
		if (container == null) {
			throw new MMException("Unable to create instance, ad container cannot be null");
		}
		return new InlineAd(container);
	}

	public void setListener(InlineListener listener) {
		this.listener = listener;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void request(final InlineAdMetadata metadata) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Context context = container.getContext();
				TextView ad = new TextView(context);
				ad.setText("Ad");
				ad.setGravity(Gravity.CENTER);
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						metadata.adSize.height, context.getResources().getDisplayMetrics());
				container.removeAllViews();
				container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				if (listener != null) {
					listener.onRequestSucceeded(InlineAd.this);
				}
			}
		});
	}
}
