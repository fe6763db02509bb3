/*
 * Wraps the private "update_info" preferences, which map a package name to the version code the
 * user chose to ignore; a missing key reads as an empty string.
 */
package tv.huan.sdk.pay2.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 	保存客户端的版本sharedPreferences的封装
 *
 */
public class UpdateSharedPreferences {

	private SharedPreferences update_info;
	
	public UpdateSharedPreferences(Context context) {
		update_info = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
	}
	
	//从sharedPreferences中取得信息
	public String getInfo(String key) {
		return update_info.getString(key, "");
	}
	
	//保存信息
	public void setInfo(String key,String versionCode) {
		// commit() writes synchronously, so a following getInfo sees the value.
		update_info.edit().putString(key, versionCode).commit();
	}
}
