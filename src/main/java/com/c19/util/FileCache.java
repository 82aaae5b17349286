package com.c19.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * A named image cache directory. Like CacheEngine.cacheDir it sits under "diradio" on external
 * storage when that is mounted, otherwise under the app cache dir.
 */
public class FileCache {
    private File cacheDir;

    public FileCache(Context ctx, String subDirName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(new File(Environment.getExternalStorageDirectory(), "diradio"),
                    subDirName);
        } else {
            cacheDir = new File(new File(ctx.getCacheDir(), "diradio"), subDirName);
        }
    }

    /**
     * Deletes the cached files. The directory itself stays.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            f.delete();
        }
    }
}
