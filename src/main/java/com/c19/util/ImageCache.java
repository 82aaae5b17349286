/*
 * Maps keys to bitmaps through SoftReferences in one static map shared by all instances, so the
 * garbage collector can reclaim images under memory pressure.
 */
package com.c19.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class ImageCache {
    private static final HashMap<String, SoftReference<Bitmap>> cache = 
        new HashMap<String, SoftReference<Bitmap>>();

    public Bitmap getFromCache(String key) {
        if(!cache.containsKey(key)){
            return null;
        }
        SoftReference<Bitmap> ref = cache.get(key);
        // Null when the key is absent or the bitmap was reclaimed.
        return ref.get();
    }
    
    public void saveToCache(String key, Bitmap bmp) {
    	cache.put(key, new SoftReference<Bitmap>(bmp));
    }
    
    public void clear(){
        cache.clear();
    }
}
