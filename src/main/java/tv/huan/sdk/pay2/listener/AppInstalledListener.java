/*
 * Callback reporting whether installing the named package succeeded or failed.
 */
package tv.huan.sdk.pay2.listener;

public interface AppInstalledListener {
	public void appInstallSuccess(String packageName);

	public void appInstallFail(String packageName);
}
