/*
 * Stand-in for the in-house image loader the screens call (not a published library: its API is
 * displayImage(String, ImageView, boolean)). The string holds a drawable resource id; the
 * loader shows that resource.
 */
package com.nostra13.universalimageloader.core;

import android.widget.ImageView;

public class ImageLoader {

	private static ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void displayImage(String uri, ImageView imageView, boolean cacheInMemory) {
		imageView.setImageResource(Integer.parseInt(uri));
	}
}
