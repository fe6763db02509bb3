/*
 * Forwards package-added and package-replaced broadcasts to one static listener. Other actions,
 * missing data or no listener are ignored.
 */
package tv.huan.sdk.pay2.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.huan.sdk.pay2.listener.AppInstalledListener;

/**
 * 应用安装或替换完成的广播，把包名告诉当前登记的 appInstalledListener。
 */
public class AppInstalledReceiver extends BroadcastReceiver {

	/**
	 * Shared by every receiver instance. Set it to null to stop notifications.
	 */
	public static AppInstalledListener appInstalledListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action))
				&& intent.getData() != null && appInstalledListener != null) {
			// For data such as "package:com.example", the scheme-specific part is the bare package
			// name.
			appInstalledListener.appInstallSuccess(intent.getData().getSchemeSpecificPart());
		}
	}
}
