/*
 * Stand-in for Facebook Audience Network's NativeAdView: render gives a plain view that shows
 * the word "Ad", of the height the type names, in the given colours.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAdView {

	public enum Type {
		HEIGHT_120(120);

		private final int heightDp;

		Type(int heightDp) {
			this.heightDp = heightDp;
		}
	}

	private NativeAdView() {
	}

	public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
		TextView view = new TextView(context);
		view.setText("Ad");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(attributes.backgroundColor);
		view.setTextColor(attributes.titleTextColor);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, type.heightDp,
				context.getResources().getDisplayMetrics());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return view;
	}
}
