/*
 * Finishes a payment step after the password screen: on its first resume it makes one network
 * request on a background thread, and the result opens the next screen. The request depends on
 * flags in HuanPay2Application: initHuanPay when isHuanPaySetPwd is set, a channel "08" recharge
 * when isRechargeClick is set, and otherwise a channel "08" pay order. Each worker thread writes
 * its outcome into shared fields such as errorInfo, parameterInit and initHuanPayResult before
 * posting a message code. The handler reads those fields on the main thread and starts
 * AlipayAkeyActivity, PayFailActivity, PaycomdSuccessActivity, or, after a delay of about two
 * seconds, one of the two timely screens.
 */
package tv.huan.sdk.pay2.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.CreatePayOrder;
import tv.huan.sdk.pay2.been.CreatePayOrderResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.Recharge;
import tv.huan.sdk.pay2.been.RechargeResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class SetpwdSuccessActivity extends UserActionBaseActivity {

	private static final String TAG = "SetpwdSuccessActivity";
	/**
	 * Copied from the application static in onCreate, which fails if that static is null; its
	 * orderNo feeds createPayOrder and the object is passed on to the timely screens.
	 */
	private InitPayResult mInitPayResult;
	private Recharge mRecharge;
	private LinearLayout bg;
	/**
	 * The order number used by initData, taken from mInitPayResult in onCreate.
	 */
	private String orderNo;
	private String parameter;
	private InitHuanPayResult initHuanPayResult;
	/**
	 * Message codes for the handler's switch; all eight values must stay distinct, since two of
	 * them (0 and 1) are the delayed follow-ups of HUAN_AMOUNT_BIG and HUAN_AMOUNT_SMALL.
	 */
	private final int NETWORK_ERROR = 16;
	private final int INIT_HUANPAY_FAIL = 15;
	private final int HUAN_AMOUNT_BIG = 14;
	private final int HUAN_AMOUNT_SMALL = 13;
	private final int HUAN_AMOUNT_BIG_TIME = 0;
	private final int HUAN_AMOUNT_SMALL_TIME = 1;
	private final int INIT_CHANNEL_08 = 11;
	private final int ORDERCOMPLETED_SUCCESS = 8;
	/**
	 * Written by a worker thread before it posts a message, then read by the handler to fill the
	 * "info" extra of the result screen.
	 */
	private String errorInfo;
	private String huanID;
	/**
	 * Forwarded only to HuanPayTimelyActivity, in the HUAN_AMOUNT_BIG_TIME case.
	 */
	private String pwd;
	protected CreatePayOrder mCreatePayOrder;
	protected RechargeResult mRechargeResult;
	
	/**
	 * Query string built on a successful recharge or pay order and sent to AlipayAkeyActivity as
	 * "payParameter".
	 */
	protected String parameterInit;
	/** 请求已发出：从下一页返回本页时不再重复充值或下单 */
	private boolean isRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpsw_success);
		HuanPay2Application.activeActivityList.add(this);
		HuanPay2Application.exitPayActivityList.add(this);
		mInitPayResult = HuanPay2Application.mInitPayResult;
		orderNo = mInitPayResult.orderNo;

		huanID = getIntent().getStringExtra("huanID");
		pwd = getIntent().getStringExtra("pwd");
	}

	@Override
	protected void onResume() {
		if (isRequested) {
			// Both paths call super.onResume, because Android throws if an activity's onResume
			// skips it.
			super.onResume();
			return;
		}
		isRequested = true;

		// Read on the main thread before the worker starts; the recharge branch needs it to be
		// non-null.
		mRecharge = HuanPay2Application.mRecharge;

		// initData runs on this thread itself, while recharge and createPayOrder each start one
		// more thread of their own.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This runs on the first resume only, so returning to this screen does not repeat
				// the network request or open the next screen again.
				if (HuanPay2Application.isHuanPaySetPwd) {
					initData();
				} else {
					if (HuanPay2Application.isRechargeClick) {
						mRecharge.payChannel = "08";
						recharge();
					} else {
						createPayOrder(mInitPayResult.orderNo, "08");
					}
				}
			}
		}).start();

		super.onResume();
	}

	private void recharge() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					// Signing runs before any field is read, so the sign appended last is read
					// only after signing.
					SignFactory.getInstance().signRecharge(mRecharge);

					// Every value is URL-encoded and a null becomes empty, so a null validateParam
					// gives "&validateParam=".
					parameter = new StringBuffer();
					parameter.append("appPayKey="
							+ urlEncoder(mRecharge.appPayKey));
					parameter.append("&validateType="
							+ urlEncoder(mRecharge.validateType));
					parameter.append("&accountID="
							+ urlEncoder(mRecharge.accountID));
					parameter.append("&validateParam="
							+ urlEncoder(mRecharge.validateParam));
					parameter.append("&termUnitNo="
							+ urlEncoder(mRecharge.termUnitNo));
					parameter.append("&termUnitParam="
							+ urlEncoder(mRecharge.termUnitParam));
					parameter.append("&payChannel="
							+ urlEncoder(mRecharge.payChannel));
					parameter.append("&rechargeAmount="
							+ urlEncoder(mRecharge.rechargeAmount));
					parameter.append("&signType="
							+ urlEncoder(mRecharge.signType));
					parameter.append("&sign=" + urlEncoder(mRecharge.sign));
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run.
					e.printStackTrace();
				}
				Log.print("recharge--->" + parameter.toString());
				mRechargeResult = ConnectFactory.getInstance().recharge(
						parameter.toString());
				// When no response arrives, a placeholder result carrying the network error is
				// made and only that error is reported; the signSuccess check is skipped.
				if (mRechargeResult == null) {
					mRechargeResult = new RechargeResult();
					mRechargeResult.errorInfo = getString(R.string.network_error);
					errorInfo = mRechargeResult.errorInfo;
					handler.sendEmptyMessage(NETWORK_ERROR);
				} else if (!mRechargeResult.signSuccess) {
					errorInfo = getString(R.string.confirm_sign_fail);
					handler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					errorInfo = mRechargeResult.errorInfo;
					if (mRechargeResult.isSuccess) {
						// Values are joined as returned, without encoding, and unlike the
						// pay-order path no orderNo is added; payOrderNo P1, payAmount 100 and
						// payUserInfo u give "payOrderNo=P1&payAmount=100&payUserInfo=u".
						parameterInit = "payOrderNo=" + mRechargeResult.payOrderNo
								+ "&payAmount=" + mRechargeResult.payAmount
								+ "&payUserInfo=" + mRechargeResult.payUserInfo;
						handler.sendEmptyMessage(INIT_CHANNEL_08);
					} else {

						// A correctly signed failure reports the server's own errorInfo, set just
						// above.
						handler.sendEmptyMessage(NETWORK_ERROR);
					}
				}
			}
		}).start();
	}

	/**
	 * Called here only with mInitPayResult.orderNo and channel "08"; the work runs on a new thread
	 * and the method returns at once.
	 */
	public void createPayOrder(final String orderNoString,
			final String payChannelString) {

		Thread createPayOrderThread = new Thread(new Runnable() {
			private String createPayOrderParameterString;

			@Override
			public void run() {
				ConnectFactory connectFactory = ConnectFactory.getInstance();
				// For order A1 this gives "orderNo=A1&payChannel=08&payOrderType=03". The string
				// is parsed into a CreatePayOrder, signed, and rebuilt with each field
				// URL-encoded.
				createPayOrderParameterString = "orderNo=" + orderNoString
						+ "&payChannel=" + payChannelString
						+ "&payOrderType=" + "03";
				mCreatePayOrder = HuanPayTools
						.parsePpCreatePayOrderNum(createPayOrderParameterString);
				StringBuffer parameter = null;
				try {
					SignFactory.getInstance().signPpCreatePayOrderNum(
							mCreatePayOrder);
					parameter = new StringBuffer();
					parameter.append("orderNo="
							+ urlEncoder(mCreatePayOrder.orderNo));
					parameter.append("&payChannel="
							+ urlEncoder(mCreatePayOrder.payChannel));
					parameter.append("&payOrderType="
							+ urlEncoder(mCreatePayOrder.payOrderType));
					parameter.append("&sign=" + urlEncoder(mCreatePayOrder.sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				CreatePayOrderResult createPayOrderResult = connectFactory
						.createPayOrder(parameter.toString());
				if (createPayOrderResult == null) {
					errorInfo = getString(R.string.network_error);
					handler.sendEmptyMessage(NETWORK_ERROR);
				} else if (!createPayOrderResult.signSuccess) {
					errorInfo = getString(R.string.confirm_sign_fail);
					handler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					errorInfo = createPayOrderResult.errorInfo;
					if (createPayOrderResult.isSuccess) {
						parameterInit = "payOrderNo="
								+ createPayOrderResult.payOrderNo + "&payAmount="
								+ createPayOrderResult.payAmount
								+ "&payUserInfo="
								+ createPayOrderResult.payUserInfo
								+ "&orderNo="+mCreatePayOrder.orderNo;
						handler.sendEmptyMessage(INIT_CHANNEL_08);
					} else {
						// A server that reports the order as already completed sends the user to
						// the success screen, not the failure screen.
						if ("orderCompleted".equals(createPayOrderResult.respResult)) {
							errorInfo = "订单已经完成！";
							handler.sendEmptyMessage(ORDERCOMPLETED_SUCCESS);
						} else {
							handler.sendEmptyMessage(NETWORK_ERROR);
						}
					}
				}
			}
		});
		createPayOrderThread.start();
	}

	private String urlEncoder(String value)
			throws UnsupportedEncodingException {
		// A null value becomes an empty string, and spaces encode as '+', so "a b" becomes "a+b".
		return (value == null) ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so every startActivity below runs there even when a worker thread posts the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This also catches the RemoteException declared by initViewPayFail, so a failure here
			// is only printed.
			try {
				switch (msg.what) {
				case ORDERCOMPLETED_SUCCESS:
					initViewPayOrderCompleted(ORDERCOMPLETED_SUCCESS,
							errorInfo);
					break;
				case INIT_CHANNEL_08:
					Intent intent08 = new Intent(SetpwdSuccessActivity.this, AlipayAkeyActivity.class);
					// Only this intent sets FLAG_ACTIVITY_NEW_TASK; the other screens open in the
					// current task.
					intent08.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent08.putExtra("isfrompay", true);
						intent08.putExtra("payParameter", parameterInit);
						startActivity(intent08);
						break;

				case NETWORK_ERROR:

					initViewPayFail(NETWORK_ERROR, errorInfo);
					break;

				case INIT_HUANPAY_FAIL:

					initViewPayFail(INIT_HUANPAY_FAIL, errorInfo);

					break;
				case HUAN_AMOUNT_BIG:
					// Short delay before opening the next screen
					Thread payDelayThread = new Thread(new Runnable() {

						@Override
						public void run() {

							// The loop runs for i = 1 and i = 0, so it sleeps twice for about 2
							// seconds in total before posting HUAN_AMOUNT_BIG_TIME.
							for (int i = 1; i >= 0; i--) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// The delay thread does not start the screen itself; it posts a
							// message back so that the handler does it on the main thread.
							Message finishMsg = new Message();
							finishMsg.what = HUAN_AMOUNT_BIG_TIME;
							handler.sendMessage(finishMsg);
						}
					});
					payDelayThread.start();
					break;
				case HUAN_AMOUNT_SMALL_TIME:
					Intent intent_Time = new Intent(SetpwdSuccessActivity.this,
							HuanRechargeTimelyActivity.class);
					intent_Time.putExtra("InitPayResult", mInitPayResult);
					intent_Time
							.putExtra("InitHuanPayResult", initHuanPayResult);
					intent_Time.putExtra("huanID", huanID);
					startActivity(intent_Time);
					break;
				// This mirrors HUAN_AMOUNT_BIG but ends at HuanRechargeTimelyActivity, which is not
				// given pwd.
				case HUAN_AMOUNT_SMALL:
					Thread rechargeDelayThread = new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 1; i >= 0; i--) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Message finishMsg = new Message();
							finishMsg.what = HUAN_AMOUNT_SMALL_TIME;
							handler.sendMessage(finishMsg);
						}
					});
					rechargeDelayThread.start();
					break;
				// This is the only target that gets pwd, along with huanID and both init results.
				case HUAN_AMOUNT_BIG_TIME:
					Intent paytimeIntent = new Intent(SetpwdSuccessActivity.this,
							HuanPayTimelyActivity.class);
					paytimeIntent.putExtra("InitPayResult", mInitPayResult);
					paytimeIntent.putExtra("InitHuanPayResult", initHuanPayResult);
					paytimeIntent.putExtra("pwd", pwd);
					paytimeIntent.putExtra("huanID", huanID);
					startActivity(paytimeIntent);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The only caller passes ORDERCOMPLETED_SUCCESS, so "canback" is "false" here; it is sent as
	 * the string "false", not as a boolean.
	 */
	protected void initViewPayOrderCompleted(int tag, String info) {
		Log.print("initViewPaysuccess");

		Intent intent = new Intent(SetpwdSuccessActivity.this,
				PaycomdSuccessActivity.class);

		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		switch (tag) {
		case ORDERCOMPLETED_SUCCESS:
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}

	/**
	 * This runs directly on the worker thread from onResume, so the blocking initHuanPay call
	 * stays off the main thread.
	 */
	private void initData() {
		ConnectFactory connectFactory = ConnectFactory.getInstance();
		// The order number is not URL-encoded here, so order A1 gives "orderNo=A1".
		parameter = "orderNo=" + orderNo;
		initHuanPayResult = connectFactory.initHuanPay(parameter);

		if (initHuanPayResult == null) {
			errorInfo = getString(R.string.network_error);
			handler.sendEmptyMessage(NETWORK_ERROR);

		} else {
			errorInfo = initHuanPayResult.errorInfo;
			if (initHuanPayResult.isSuccess) {
				// The result is kept both in the application static and in the field that the
				// timely-screen intents read.
				HuanPay2Application.mInitHuanPayResult = initHuanPayResult;
				// An empty rechargeHuanAmount takes the HUAN_AMOUNT_BIG path to
				// HuanPayTimelyActivity. Any other value, including null, takes the
				// HUAN_AMOUNT_SMALL path to the recharge screen.
				if ("".equals(initHuanPayResult.rechargeHuanAmount)) {
					handler.sendEmptyMessage(HUAN_AMOUNT_BIG);
				} else {
					handler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
				}
			} else {
				// On a failure the server's errorInfo, set above, becomes the failure screen's
				// message.
				handler.sendEmptyMessage(INIT_HUANPAY_FAIL);
			}
		}
	}

	private void initViewPayFail(int tag, String info) throws RemoteException {
		Log.print("initViewPayFail");

		Intent intent = new Intent(SetpwdSuccessActivity.this,PayFailActivity.class);

		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		// Both codes sent here give "canback" "false"; any other tag would give "true".
		switch (tag) {
		case NETWORK_ERROR:
		case INIT_HUANPAY_FAIL:
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}

}
