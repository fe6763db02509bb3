/*
 * Thin wrapper over android.util.Log. print logs at info level under a fixed tag, while e, i and v
 * take the caller's tag.
 */
package tv.huan.sdk.pay2;

/**
 * 日志输出，转到 android.util.Log；消息为 null 时输出 "null"。
 */
public class Log {

	private static final String TAG = "HuanPay2";

	public static void print(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}
}
