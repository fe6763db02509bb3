/*
 * Static Android helpers that decode a raw resource into a low-memory bitmap, turn the version
 * code of the tv.huan.sdk.pay2 package into a dotted string, and read density and pixel size from
 * an Activity's default display.
 */
package tv.huan.sdk.pay2.been;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

import tv.huan.sdk.pay2.Log;

public class AppUtil {
    /**
     * Decodes in RGB_565, which keeps no alpha and uses two bytes per pixel; returns null when the
     * stream is null or decoding fails.
     */
    public static Bitmap readBitMap(Context mContext, int resDrawableID) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap bitmap;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;  //申明对象中的位图为屏幕所需要的质量
        opt.inPurgeable = true;     //申明改Bitmap可被回收
        opt.inInputShareable = true;
        InputStream is = mContext.getResources().openRawResource(resDrawableID);
        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            // A close failure is ignored because the bitmap has already been decoded.
            try {
                is.close();
            } catch (IOException e) {
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    //应用内版本的方法
    public static String getVer_code(Activity activity) {
        String str_Version = "";
        try {
            // Looks up a fixed package name rather than activity.getPackageName(); if it is not
            // installed, the exception is logged and the empty string is returned.
            int cur_ver = activity.getPackageManager().getPackageInfo("tv.huan.sdk.pay2", 0).versionCode;
            String curS = "" + cur_ver;
            if (!"".equals(curS)) {
                str_Version = getStr(curS);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str_Version;
    }

    // 在每个字符之间插入 "."，如 "123" -> "1.2.3"
    public static String getStr(String cur) {
        String str = "";
        char[] str_char = cur.toCharArray();
        for (char str_c : str_char) {
            str += str_c + ".";
        }

        // Drops the dot appended after the last character.
        return str.substring(0, str.length() - 1);
    }

    /**
     * Returns the logical density factor, e.g. 1.5 on a 240 dpi screen (240 / 160).
     */
    public static float displayInfor(Activity context) {
        //此处获取显示屏的信息，用于适应分辨率
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);

        return metric.density;
    }

	/**
	 * Logs each DisplayMetrics value at error level, then returns the width in pixels as a float.
	 */
	public static float displayInforW(Activity context) {
		//此处获取显示屏的信息，用于适应分辨率
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);

		Log.e("metric.density = ", "" + metric.density);
		Log.e("metric.densityDpi = ", "" + metric.densityDpi);

		Log.e("metric.scaledDensity = ", "" + metric.scaledDensity);
		Log.e("metric.widthPixels = ", "" + metric.widthPixels);
		Log.e("metric.heightPixels = ", "" + metric.heightPixels);
		Log.e("metric.xdpi = ", "" + metric.xdpi);
		Log.e("metric.ydpi = ", "" + metric.ydpi);

		return metric.widthPixels;
	}

	/**
	 * Height counterpart of displayInforW, without the logging.
	 */
	public static float displayInforH(Activity context) {
		//此处获取显示屏的信息，用于适应分辨率
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);

		return metric.heightPixels;
	}
}
