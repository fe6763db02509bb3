/*
 * Supplies a bitmap for a URL string through a single load call.
 */
package com.sellania.android.framework.widget.image;

import android.graphics.Bitmap;

public interface LoadMethod {
    Bitmap load(String url);
}
