package tv.huan.sdk.pay2.listener;

import tv.huan.sdk.pay2.been.PayChannelNotify;

public abstract class PayChannelCallbackListener {
	public abstract void paySuccess(String orderNO,PayChannelNotify payChannelNotify);

	public abstract void payFail(String orderNO,PayChannelNotify payChannelNotify);
}
