package com.c19.ui.parallax;

import android.view.View;
import android.view.ViewTreeObserver;

// Helpers for the parallax screens.

public final class ScrollUtils {

	private ScrollUtils() {
	}

	/**
	 * value limited to the range minValue..maxValue.
	 */
	public static float getFloat(float value, float minValue, float maxValue) {
		return Math.min(maxValue, Math.max(minValue, value));
	}

	/**
	 * Runs runnable once, after the view's next layout pass. The listener removes itself before
	 * running it, so a layout requested by the runnable does not run it again.
	 */
	public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				runnable.run();
			}
		});
	}
}
