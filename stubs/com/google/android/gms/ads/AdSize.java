/*
 * Stand-in for Google Mobile Ads' AdSize: the banner sizes the app picks, by their height in dp
 * (a height of -2 fits the screen).
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(50);
	public static final AdSize SMART_BANNER = new AdSize(-2);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	/** Height in dp; a fitting height is 50 dp, as for a phone. */
	int getHeightDp() {
		return height > 0 ? height : 50;
	}
}
