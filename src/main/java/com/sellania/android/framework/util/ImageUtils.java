/*
 * Detaches an ImageView's bitmap and recycles it to free its memory; the drawable must be a
 * BitmapDrawable or the cast throws.
 */
package com.sellania.android.framework.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ImageUtils {

	public static void recycle(ImageView v) {
		if (v == null || v.getDrawable() == null) {
			return;
		}
		
		Bitmap oldBitmap = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// The view is cleared first so it never draws a recycled bitmap.
		v.setImageDrawable(null);
		if (oldBitmap != null) {
			oldBitmap.recycle();
		}
	}
}
