/*
 * Reads and writes boolean flags in the private "login" SharedPreferences file, using the
 * application-wide context that HuanPay2Application holds.
 */
package tv.huan.sdk.pay2.been;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import tv.huan.sdk.pay2.HuanPay2Application;

public class PreferenceUtils {
	
	/**
	 * Does nothing when that context is not yet set or the key is empty; commit writes
	 * synchronously before returning.
	 */
	public static void writeLoginInfo(String key, boolean value) {
		Context context = HuanPay2Application.appContext;
		
		if ((context != null) && !TextUtils.isEmpty(key)) {
			SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean(key, value);
				edit.commit();
			}
		}
	}
	
	/**
	 * Returns defValue when the context is missing, the key is empty or the key was never stored.
	 */
	public static boolean readLoginInfo(String key, boolean defValue) {
		Context context = HuanPay2Application.appContext;
		if ((context != null) && !TextUtils.isEmpty(key)) {
			SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
			if (preferences != null) {
				return preferences.getBoolean(key, defValue);
			}
		}
		return defValue;
	}
}
