package com.sellania.android.framework.widget.image;

import android.graphics.Bitmap;

/**
 * Used for modifying bitmaps once they have been loaded either by the image
 * loading method or from the cache.
 */
public interface ImageProcessor {
    /**
     * Takes a loaded or cached bitmap and returns the one to use.
     */
    Bitmap processImage(Bitmap b);
}
