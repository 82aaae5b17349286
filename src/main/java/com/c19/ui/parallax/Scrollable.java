package com.c19.ui.parallax;

import android.view.ViewGroup;

// This is the basic Interface for Scrolling Views

public interface Scrollable {

	/**
	 * Sets the ViewGroup that intercepts touch events, needed when multiple
	 * scrollable views are used together to get scroll events.
	 *
	 * @param view
	 *            the intercepting ViewGroup.
	 */
	void setTouchInterceptionViewGroup(ViewGroup view);

	/**
	 * Sets the listener that receives scroll events.
	 * 
	 * @param listener
	 *            Listener for {@link ObservableScrollViewCallbacks}.
	 */
	void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

	/**
	 * Scroll vertically to the specified value.
	 * 
	 * @param y
	 *            vertical offset to scroll ScrollView.
	 */
	void scrollVerticallyTo(int y);

	/**
	 * Return scrollY of the current scrollable view.
	 * 
	 * @return scrollY
	 */
	int getCurrentScrollY();
}
