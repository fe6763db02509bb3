/*
 * Contract for objects that produce a Bitmap when given an Android Context.
 */
package com.sellania.android.framework.image;

import android.content.Context;
import android.graphics.Bitmap;

public abstract interface SmartImage
{
  public abstract Bitmap getBitmap(Context context);
}
