package tv.huan.sdk.pay2.update;

/**
 * 下载安装的结果回调：state 0 失败，1 提示信息，2 下载进度(0-100)，3 下载完成。
 */
public interface DownloadCallback {
	/**
	 * Called on the thread that runs the download. For state 2, info is the percent as text.
	 */
	void callback(int state, String info);
}
