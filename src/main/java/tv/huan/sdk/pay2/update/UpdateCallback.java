/*
 * UpdateManager calls goon when the ignore button is pressed and cancel when the close-payment
 * button is pressed.
 */
package tv.huan.sdk.pay2.update;

/**
 * 	升级对话框点击后的回调接口
 *
 */
public interface UpdateCallback {

	void goon();
	void cancel();
}
