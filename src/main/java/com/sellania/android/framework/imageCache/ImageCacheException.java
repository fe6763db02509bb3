/*
 * Checked exception that carries only a message string and no cause.
 */
package com.sellania.android.framework.imageCache;

public class ImageCacheException extends Exception {

	private static final long serialVersionUID = 997874306474290980L;

	public ImageCacheException(String message) {
		super(message);
	}

}
