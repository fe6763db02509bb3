/*
 * The constructor binds the plugin service. mCallback is registered either right after a
 * successful bind or when the client reports STATE_BOUND, and pay registers again before each
 * order. register sets isRegistered only when registration succeeds, so the callback is registered
 * once per instance and a failed attempt is retried later. Each pay call overwrites payChannel and
 * payOrderNo, which the callback reads, so a result is reported against the most recent order.
 * destroy undoes both the registration and the binding.
 */
package tv.huan.sdk.pay2.paychannel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;

import com.torsazo.android.payment.IPaymentManagerServiceCallback;
import com.torsazo.android.payment.PaymentEvent;
import com.torsazo.android.sdk.payment.PaymentManager;
import com.torsazo.android.sdk.payment.PaymentManagerClient;

import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.been.PayChannelNotify;
import tv.huan.sdk.pay2.listener.PayChannelCallbackListener;

/**
 * 充值页 RechargeActivity 与支付插件 SDK(PaymentManager) 之间的连接：绑定插件服务，绑定后登记回调，
 * 下单支付，把插件回传的每个支付结果交给 PayChannelCallbackListener。插件未安装时提示下载安装。
 */
public class PayChannelManager {

	private Activity mActivity;
	private Handler mHandler;
	private PayChannelCallbackListener mListener;
	private PaymentManager mPaymentManager;
	/**
	 * Stays false when registration fails, so the next register call tries again.
	 */
	private boolean isRegistered;
	private String payChannel;
	private String payOrderNo;

	private PaymentManagerClient mPaymentManagerClient = new PaymentManagerClient() {
		@Override
		public void onPaymentManagerStateChanged(int prevState, int newState) {
			// Only the change to STATE_BOUND matters; every other state change is ignored.
			if (newState == PaymentManager.STATE_BOUND) {
				register();
			}
		}
	};

	private IPaymentManagerServiceCallback mCallback = new IPaymentManagerServiceCallback.Stub() {
		@Override
		public void onReceivePaymentEvent(PaymentEvent paymentEvent) throws RemoteException {
			PayChannelNotify payChannelNotify = new PayChannelNotify();
			payChannelNotify.payOrderNo = payOrderNo;
			// The numeric result is turned into text, so a result of 1 becomes "1".
			payChannelNotify.payResult = String.valueOf(paymentEvent.getResult());
			if (paymentEvent.getResult() == 1) {
				payChannelNotify.errorInfo = "";
				mListener.paySuccess(payChannel, payChannelNotify);
			} else {
				// errorMessage can be null, and it is passed to the listener as it is.
				payChannelNotify.errorInfo = paymentEvent.errorMessage;
				mListener.payFail(payChannel, payChannelNotify);
			}
		}
	};

	public PayChannelManager(Activity activity, Handler handler, PayChannelCallbackListener listener) {
		mActivity = activity;
		mHandler = handler;
		mListener = listener;
		mPaymentManager = PaymentManager.getInstance(activity.getApplicationContext(), mPaymentManagerClient);
		// bind returns a string. Only exactly "success" counts; any other value, null included,
		// leads to the offer to download the plugin.
		if ("success".equals(mPaymentManager.bind(activity))) {
			// 已绑定过时不会再有状态变化通知，这里直接登记
			register();
		} else {
			offerDownload();
		}
	}

	/**
	 * @param channel 支付渠道，如 "04"
	 * @param params "payOrderNo=…&payAmount=…&payUserInfo=…&accountID=…"，作为订单交给支付插件
	 */
	public void pay(String channel, String params) {
		payChannel = channel;
		// The "?" prefix lets Uri read the bare parameter string as a query. For example,
		// "payOrderNo=A1&payAmount=5" gives "A1". If the key is missing, payOrderNo becomes null.
		payOrderNo = Uri.parse("?" + params).getQueryParameter("payOrderNo");
		// Covers a bind that finished before any callback was registered; once registered, the
		// call does nothing.
		register();
		int result = mPaymentManager.pay(params, channel);
		// A negative return is reported at once as a failure that carries the code, so -1 becomes
		// payResult "-1". A result of zero or more waits for the plugin callback.
		if (result < 0) {
			PayChannelNotify payChannelNotify = new PayChannelNotify();
			payChannelNotify.payOrderNo = payOrderNo;
			payChannelNotify.payResult = String.valueOf(result);
			payChannelNotify.errorInfo = "支付插件未连接，请稍后再试";
			mListener.payFail(channel, payChannelNotify);
		}
	}

	public void destroy() {
		// Exceptions are logged and swallowed. If unregistering throws, unbind is skipped, because
		// both calls are in the same try.
		try {
			mPaymentManager.unregisterPaymentManagerServiceCallback(mCallback);
			mPaymentManager.unbind();
		} catch (Exception e) {
			Log.e("PayChannelManager", "destroy " + e);
		}
	}

	/**
	 * synchronized so two callers cannot both see isRegistered as false and register twice.
	 */
	private synchronized void register() {
		if (!isRegistered) {
			isRegistered = mPaymentManager.registerPaymentManagerServiceCallback(mCallback);
		}
	}

	private void offerDownload() {
		// The dialog is created on the handler's thread, which has to be a looper thread able to
		// show UI for the Activity.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
						.setTitle("安装支付插件")
						.setMessage("尚未安装支付插件，是否下载安装？")
						.setPositiveButton("下载安装", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// getLatestVersion runs on a new background thread. A failure
								// there is only logged, and the download still starts afterwards.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// 取得插件的下载地址
											mPaymentManager.getLatestVersion(mActivity);
										} catch (Exception e) {
											Log.e("PayChannelManager", "getLatestVersion " + e);
										}
										// Download and install is started back on the handler's
										// thread once getLatestVersion has returned or failed.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												mPaymentManager.downloadAndInstallPaymentApk();
											}
										});
									}
								}).start();
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
		});
	}
}
