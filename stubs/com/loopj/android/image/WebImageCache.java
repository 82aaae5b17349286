/*
 * Stand-in for the web image cache of the loopj smart image view library: clear empties the
 * cache folder (web_image_cache in the application's cache directory). The app calls clear
 * statically, with no Context, so the application is found through the framework's
 * ActivityThread.currentApplication(); without one there is nothing to clear.
 */
package com.loopj.android.image;

import android.content.Context;

import java.io.File;

public class WebImageCache {

	private static final String DISK_CACHE_FOLDER = "web_image_cache";

	private WebImageCache() {
	}

	public static void clear() {
		Context application = currentApplication();
		if (application == null) {
			return;
		}
		File[] files = new File(application.getCacheDir(), DISK_CACHE_FOLDER).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
