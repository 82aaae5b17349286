package com.c19.ui;

// Holds the app's current UI theme. Theme 0 is the light theme, which is the one in use until
// another is set.

public class ThemeManager {

	private static ThemeManager mInstance;

	private int mCurrentTheme = 0;

	public static synchronized ThemeManager getInstance() {
		if (mInstance == null) {
			mInstance = new ThemeManager();
		}
		return mInstance;
	}

	public int getCurrentTheme() {
		return mCurrentTheme;
	}
}
