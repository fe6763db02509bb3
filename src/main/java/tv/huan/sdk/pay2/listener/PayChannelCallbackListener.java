/*
 * Abstract callback receiving a payment channel's name and notification when a payment succeeds or
 * fails.
 */
package tv.huan.sdk.pay2.listener;

import tv.huan.sdk.pay2.been.PayChannelNotify;

public abstract class PayChannelCallbackListener {
	public abstract void paySuccess(String payChannelName,PayChannelNotify payChannelNotify);

	public abstract void payFail(String payChannelName,PayChannelNotify payChannelNotify);
}
