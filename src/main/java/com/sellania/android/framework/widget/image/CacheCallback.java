package com.sellania.android.framework.widget.image;

import android.graphics.Bitmap;

/**
 * Provides the ability to cache images once they have been downloaded.
 */
public interface CacheCallback {
    /**
     * Read a bitmap from the cache
     * 
     * @param imageUrl
     *            The imageUrl requested.
     * 
     * @return The bitmap from the cache or null
     */
    Bitmap readCache(String imageUrl);

    /**
     * Write a bitmap to the cache
     * 
     * @param imageUrl
     *            The imageUrl used to fetch the bitmap.
     * @param bitmap
     *            The bitmap downloaded.
     * @return True when caching the bitmap was successful
     */
    boolean writeCache(String imageUrl, Bitmap bitmap);
}
