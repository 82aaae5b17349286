/*
 * Stand-in for Google Mobile Ads' AdSize: the banner sizes the app picks, in dp (a width of -1 is
 * the full width of the screen, a height of -2 fits the screen).
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Height in dp; a fitting height is 50 dp, as for a phone. */
	int getHeightDp() {
		return height > 0 ? height : 50;
	}
}
