/*
 * Runs the recharge entry screen. It checks the screen resolution, runs an update check on a
 * worker thread, and then either shows an amount picker or goes straight to the pay-channel
 * lookup. Worker threads only post message codes to mHandler, which owns the wait dialog, view
 * setup and navigation to the channel or failure screen. payParameter is the shared state: it is
 * read once from the intent extra "parameter", rewritten with the chosen rechargeAmount, and
 * parsed again by initData. Results are handed to later screens through static fields of
 * HuanPay2Application, not intent extras.
 */
package tv.huan.sdk.pay2.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.AppUtil;
import tv.huan.sdk.pay2.been.GetPayChannel;
import tv.huan.sdk.pay2.been.GetPayChannelResult;
import tv.huan.sdk.pay2.been.KeypadTool;
import tv.huan.sdk.pay2.been.Recharge;
import tv.huan.sdk.pay2.been.RechargeResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.DeviceInfo;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.update.AppDownloadInfo;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.update.UpdateCallback;
import tv.huan.sdk.pay2.update.UpdateManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class RechargeUpdateActivity extends UserActionBaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnKeyListener {
	private CheckBox set100, set200, set500;
	private DigitsEditText rechargeEditText;
	private LinearLayout recharge;
	private CustomButton customButton;
	/**
	 * Message codes handled by the one switch in mHandler. They must stay distinct constants,
	 * because duplicate case labels do not compile.
	 */
	private static final int INIT_VIEWS = 10;
	private final int SHOU_WAITDIALOG = 20;
	private final int INIT_AMOUNT = 17;
	private final int GETPAYCHANNEL = 18;
	private final int NETWORK_ERROR = 16;
	private final int GETPAYCHANNEL_SUCCESS = 1;
	private final int INIT_AMOUNT_SUCCESS = 2;
	private final int GETPAYCHANNEL_SETTIME_SUCCESS = 3;

	/**
	 * Set as the tag of customButton, which is built with mHandler. The handler's CUSTOM_BUTTON
	 * case is where the typed amount is validated and merged into payParameter.
	 */
	private final int CUSTOM_BUTTON = 1008;

	private RelativeLayout customkeyboard;
	protected RechargeResult mRechargeResult;
	private GetPayChannel mGetPayChannel;
	protected GetPayChannelResult mGetPayChannelResult;
	private Recharge mRecharge;
	protected String errorInfo;
	/**
	 * A query-style string of key=value pairs joined by '&'. The CUSTOM_BUTTON case edits its
	 * rechargeAmount pair in place before initData parses it.
	 */
	private String payParameter;
	protected String parameterInit;

	private MyProgressDialog mWaitDialog = null;
	private DeviceInfo mDeviceInfo;
	private String accountID;
	private TextView ver_code;
	/**
	 * Assigned in isShowWHDialog and initData. isUpdate passes it to UpdateManager.
	 */
	public static RechargeUpdateActivity RechargeUpdateActivityInstance;

	/**
	 * Created as a field initializer, so it is bound to the main looper. All UI changes happen
	 * here, while worker threads only send codes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Each of these two cases waits about two seconds through setTimeSecondWait, then
			// receives its follow-up code.
			case INIT_AMOUNT:
				setTimeSecondWait(INIT_AMOUNT_SUCCESS);
				break;
			case GETPAYCHANNEL:
				Log.print("GETPAYCHANNEL");
				getPayChannels();
				break;
			case GETPAYCHANNEL_SUCCESS:
				setTimeSecondWait(GETPAYCHANNEL_SETTIME_SUCCESS);
				break;
			case INIT_AMOUNT_SUCCESS:
				dismissWaitDialog();
				initAmountView();
				break;
			// Ends the success path by closing the dialog and opening the channel screen with the
			// stored results.
			case GETPAYCHANNEL_SETTIME_SUCCESS:
				dismissWaitDialog();
				rechargeChannelShow();
				break;
			// getPayChannels writes errorInfo before posting this code, so the failure screen
			// shows the server's message or the network-error text.
			case NETWORK_ERROR:
				dismissWaitDialog();
					try {
						initViewPayFail(NETWORK_ERROR, errorInfo);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				break;
			case INIT_VIEWS:
				initViews();
				break;
			// Builds the dialog lazily, like showWaitDialog. Back while it is up finishes the
			// activity instead of only closing the dialog.
			case SHOU_WAITDIALOG:
				if (mWaitDialog == null) {
					mWaitDialog = new MyProgressDialog(
							RechargeUpdateActivity.this);
					mWaitDialog.setIndeterminate(true);
				}

				mWaitDialog.show();
				mWaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							RechargeUpdateActivity.this.finish();
							return true;
						}
						return false;
					}
				});
				break;
			case CUSTOM_BUTTON:
				showWaitDialog();
				String payAmount = rechargeEditText.getText().toString();
				HuanPay2Application.rechargeAmount = payAmount;
				try {
					// The typed amount is scaled by 100 and rounded to whole cents before it goes
					// into the parameter, e.g. "1.5" becomes 150, so the parameter carries
					// "rechargeAmount=150". Empty or non-numeric input throws and ends in the
					// error toast below.
					long count = Math.round(Double.parseDouble(payAmount) * 100);
					if (count > 0) {
						// Swaps the existing value. For "a=1&rechargeAmount=50&b=2" and count 150,
						// the substring "rechargeAmount=50" becomes "rechargeAmount=150". When the
						// pair is last, the tail has no '&', indexOf gives -1, the end index falls
						// below the start and substring throws.
						if (payParameter.contains("rechargeAmount")) {
							try {
								payParameter = payParameter.replace(
										payParameter
												.substring(
														payParameter
																.indexOf("rechargeAmount="),
														payParameter
																.indexOf("rechargeAmount=")
																+ payParameter
																		.substring(
																				payParameter
																						.indexOf("rechargeAmount="))
																		.indexOf(
																				"&")),
										"rechargeAmount=" + count);
							} catch (Exception e) {
								// Fallback for a trailing pair: everything after the last '&' is
								// replaced. For example, "a=1&rechargeAmount=50" becomes
								// "a=1&rechargeAmount=150".
								payParameter = payParameter.replace(
										payParameter.substring(payParameter
												.lastIndexOf("&") + 1),
										"rechargeAmount=" + count);
							}
						} else {
							payParameter = payParameter + "&rechargeAmount="
									+ count;
						}
						// Reparses the edited parameter and goes on to the channel request.
						initData();
					} else {
						dismissWaitDialog();
						showToast(getString(R.string.rechargeAmount_error));
					}
				} catch (Exception e) {
					dismissWaitDialog();
					showToast(getString(R.string.rechargeAmount_error));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_select);
		// Set before isShowWHDialog, so code reached from the update check can use it.
		HuanPay2Application.context = this;
		// the update dialog, shown before initViews, calls the merchant back under this tag
		HuanPay2Application.payTag = getIntent().getStringExtra("tag");
		isShowWHDialog();// 若分辨率不对，谈提示框

	}

	/**
	 * Delays delivery of num to mHandler from a background thread. sixty_s goes 1, 0, -1, so the
	 * loop sleeps twice, about two seconds. An interrupt is only printed, and the loop continues.
	 */
	protected void setTimeSecondWait(final int num) {
		Thread buttonDisplayThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int sixty_s = 1;
				while (sixty_s >= 0) {
					sixty_s--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.what = num;
				mHandler.sendMessage(msg);
			}
		});
		buttonDisplayThread.start();
	}

	private void isShowWHDialog() {

		// && binds tighter than ||, so only the exact pairs 1280x720 and 1920x1080 proceed. Any
		// other size goes to exitWH.
		if (AppUtil.displayInforW(this) == 1280f
				&& AppUtil.displayInforH(this) == 720f
				|| AppUtil.displayInforW(this) == 1920f
				&& AppUtil.displayInforH(this) == 1080f) {
			// 将自身实例赋值给RechargeUpdateActivityInstance
			RechargeUpdateActivityInstance = this;
			// Registers this activity in the application's exitPayActivityList.
			HuanPay2Application.exitPayActivityList.add(this);
			HuanPay2Application.ver_code = "版本号:"
					+ AppUtil.getVer_code(this);
			HuanPay2Application.density = AppUtil.displayInfor(this);
			init();// 更新处理
		} else {
			exitWH();
		}
	}

	/**
	 * Reached from the INIT_VIEWS message or the update dialog's goon callback. An empty payAmount
	 * means the user must pick one, and a preset amount skips the picker.
	 */
	protected void initViews() {
		if (payParameter == null) {
			HuanPay2Application.payTag = getIntent().getStringExtra("tag");
			payParameter = getIntent().getStringExtra("parameter");
		}
		Log.print("payParameter --> " + payParameter);

		mGetPayChannel = HuanPayTools.parseGetPayChannel(payParameter);
		HuanPay2Application.mGetPayChannel = mGetPayChannel;
		// TextUtils.isEmpty treats null and "" alike, so a parameter with no payAmount also opens
		// the picker.
		if (TextUtils.isEmpty(mGetPayChannel.payAmount)) {
			ver_code = (TextView) findViewById(R.id.ver_code);
			ver_code.setText(HuanPay2Application.ver_code);
			initAmountView();
		} else {
			initData();
		}

	}

	/**
	 * The results travel through static application fields. RechargeChannelActivity therefore
	 * depends on mGetPayChannelResult and mRecharge being set before the start.
	 */
	protected void rechargeChannelShow() {
		Intent intent = new Intent(this, RechargeChannelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		HuanPay2Application.mGetPayChannelResult = mGetPayChannelResult;
		HuanPay2Application.mRecharge = mRecharge;
		startActivity(intent);
	}

	/**
	 * The update check runs on a worker thread. The views are built only when no update is
	 * pending; otherwise the update dialog's callbacks decide, with goon building them the same
	 * way and cancel finishing.
	 */
	private void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because isUpdate calls
				// UpdateManager.isShowUpdateDialog. When it returns true, nothing is posted here
				// and the dialog callbacks take over.
				boolean isUpdate = isUpdate();
				if (!isUpdate) {
					mHandler.sendEmptyMessage(INIT_VIEWS);
				}
			}
		}).start();
	}

	private boolean isUpdate() {
		// RechargeUpdateActivityInstance is read here and must already be set. isShowWHDialog assigns it
		// before calling init.
		UpdateManager updateManager = new UpdateManager(RechargeUpdateActivityInstance,
				mHandler, "tv.huan.sdk.pay2", "HuanPay2.apk");
		AppDownloadInfo appUpdateInfo = updateManager.isShowUpdateDialog();
		if (appUpdateInfo.isUpdate) {
			updateManager.showUpdatedAlert(appUpdateInfo, new UpdateCallback() {

				@Override
				public void goon() {
					initViews();
				}

				@Override
				public void cancel() {
					finish();
				}
			});
		}
		// The result decides whether init posts INIT_VIEWS itself.
		return appUpdateInfo.isUpdate;
	}

	/**
	 * Parses payParameter into channel and recharge data and publishes the user identity to the
	 * application. It then queues the channel request.
	 */
	private void initData() {
		RechargeUpdateActivityInstance = this;
		if (payParameter == null) {
			HuanPay2Application.payTag = getIntent().getStringExtra("tag");
			payParameter = getIntent().getStringExtra("parameter");
		}
		Log.print("payParameter --> " + payParameter);

		mGetPayChannel = HuanPayTools.parseGetPayChannel(payParameter);

		// payAmount is read as cents: "150" becomes 1.5, stored as "1.5", and "10000" becomes
		// "100.0". The "+ 0" has no effect. A null or non-numeric payAmount throws here.
		double count = Double.parseDouble(mGetPayChannel.payAmount) / 100 + 0;
		HuanPay2Application.rechargeAmount = count + "";
		mRecharge = HuanPayTools.parseRecharge(payParameter);
		// An empty validateType means the device identity fills the terminal fields, with
		// validateParam set to huanID and token joined by '|'. Otherwise clientType comes from the
		// parameter's own termUnitParam.
		if (mRecharge.validateType.equals("")) {
			mDeviceInfo = DeviceInfo.getInstance(this);
			mRecharge.termUnitNo = mDeviceInfo.termUnitNo;
			mRecharge.termUnitParam = mDeviceInfo.termUnitParam;
			mRecharge.validateParam = mDeviceInfo.huanID + "|"
					+ mDeviceInfo.token;
			mGetPayChannel.clientType = mDeviceInfo.termUnitParam;
			mRecharge.accountID = mDeviceInfo.huanID;
		} else {
			mGetPayChannel.clientType = mRecharge.termUnitParam;
		}
		// mDeviceInfo is set only in the empty-validateType branch above, so both checks must
		// agree. Otherwise userId is validateType followed by accountID, e.g. "X" and "42" give
		// "X42".
		if (mRecharge.validateType.equals("")) {
			HuanPay2Application.userId = mDeviceInfo.huanID;
		} else {
			HuanPay2Application.userId = mRecharge.validateType
					+ mRecharge.accountID;
		}
		HuanPay2Application.validateType = mRecharge.validateType;
		HuanPay2Application.accountID = mRecharge.accountID;
		// Posting instead of calling starts the request on a later handler turn.
		mHandler.sendEmptyMessage(GETPAYCHANNEL);
	}

	/**
	 * Builds the query requestType=3, clientType, paymentType, payType=huan and payAmount, with
	 * each value URL-encoded. The result picks the message: null gives network_error, isSuccess
	 * gives GETPAYCHANNEL_SUCCESS, and anything else gives NETWORK_ERROR.
	 */
	private void getPayChannels() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer tempBuffer = new StringBuffer();
				try {
					tempBuffer.append("requestType="
							+ urlEncoder("3"));
					tempBuffer.append("&clientType="
							+ urlEncoder(mGetPayChannel.clientType));
					tempBuffer.append("&paymentType="
							+ urlEncoder(mGetPayChannel.paymentType));
					tempBuffer
							.append("&payType="
									+ urlEncoder("huan"));
					tempBuffer.append("&payAmount="
							+ urlEncoder(mGetPayChannel.payAmount));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mGetPayChannelResult = ConnectFactory.getInstance()
						.getPayChannel(tempBuffer.toString());
				if (mGetPayChannelResult == null) {
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					// errorInfo is written before the message is sent, so the handler reads the
					// value from this response.
					errorInfo = mGetPayChannelResult.errorInfo;
					if (mGetPayChannelResult.isSuccess) {
						mHandler.sendEmptyMessage(GETPAYCHANNEL_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}

				}
			}
		}).start();
	}

	private String urlEncoder(String paramStr)
			throws UnsupportedEncodingException {
		// A null value becomes "", so the key still appears, e.g. "&clientType=".
		if (paramStr == null) {
			return "";
		} else {
			return URLEncoder.encode(paramStr, "UTF-8");
		}
	}

	/**
	 * Hides the launcher background and shows the price picker. It wires the three preset boxes,
	 * adds the custom recharge button and registers the key listener on the input. customButton
	 * and customkeyboard are assigned only here.
	 */
	private void initAmountView() {
		LinearLayout bkMain = (LinearLayout) findViewById(R.id.luancher_bj);
		bkMain.setVisibility(View.GONE);

		FrameLayout priceSelectLayout = (FrameLayout) findViewById(R.id.recharge_price_select);
		priceSelectLayout.setVisibility(View.VISIBLE);
		rechargeEditText = (DigitsEditText) findViewById(R.id.set_price); // 金额输入框
		set100 = (CheckBox) findViewById(R.id.setting_cb1);
		set200 = (CheckBox) findViewById(R.id.setting_cb2);
		set500 = (CheckBox) findViewById(R.id.setting_cb3);

		set100.setOnCheckedChangeListener(this);
		set200.setOnCheckedChangeListener(this);
		set500.setOnCheckedChangeListener(this);
		recharge = (LinearLayout) findViewById(R.id.recharge_amount_recharge);
		// The size comes from the application-wide button dimensions, with the height reduced by
		// 3.
		customButton = new CustomButton(this, mHandler, "充值",
				HuanPay2Application.button_width,
				HuanPay2Application.button_height - 3, 25,
				HuanPay2Application.density);
		customButton.setTag(CUSTOM_BUTTON);
		recharge.addView(customButton);

		customkeyboard = (RelativeLayout) findViewById(R.id.customkeyboard);
		rechargeEditText.setOnKeyListener(this);
	}

	/**
	 * Reuses the current dialog if one exists. The back-key listener is attached again on each
	 * call.
	 */
	private void showWaitDialog() {
		if (mWaitDialog == null) {
			mWaitDialog = new MyProgressDialog(this);
			mWaitDialog.setIndeterminate(true);
		}
		mWaitDialog.show();
		mWaitDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							RechargeUpdateActivity.this.finish();
							return true;
						}
						return false;
					}
				});
	}

	private void dismissWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next show builds a fresh one.
		mWaitDialog = null;
	}

	/**
	 * Makes the three boxes act as a single choice. Unchecking the others calls back with
	 * isChecked false, which is ignored. The checked box then writes its preset amount into the
	 * input.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			set100.setChecked(false);
			set200.setChecked(false);
			set500.setChecked(false);
			buttonView.setChecked(true);
			switch (buttonView.getId()) {
			case R.id.setting_cb1:
				rechargeEditText.setText("100");
				break;
			case R.id.setting_cb2:
				rechargeEditText.setText("200");
				break;
			case R.id.setting_cb3:
				rechargeEditText.setText("500");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * canback is passed as the string "false" for NETWORK_ERROR and "true" for any other state.
	 */
	private void initViewPayFail(int state, String info)
			throws RemoteException {
		Log.print("initViewPayFail");
		Intent intent = new Intent(this,
				PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		switch (state) {
		case NETWORK_ERROR:
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}

	/**
	 * Back defers to KeypadTool while the keypad is shown, and otherwise asks to exit. The d-pad
	 * moves focus between the input area and the recharge button, or is passed to KeypadTool for
	 * moving within the keypad.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (customkeyboard != null && customkeyboard.isShown()) {
				return KeypadTool.onKeyBack();
			} else {
				createExitApp();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Right from the button, with the keypad hidden, jumps to the first preset box.
			if (customButton.hasFocus()) {
				if (!customkeyboard.isShown()) {
					set100.setFocusable(true);
					set100.requestFocus();
					return true;
				}
			}
			if (customkeyboard.isShown()) {
				return KeypadTool.onKeyright();
			}
		}

		else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (customkeyboard.isShown()) {
				return KeypadTool.onKeyleft();
			}
		}

		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Up from the button clears its selected state and returns focus to the amount input.
			if (customButton.hasFocus()) {
				customButton.setSelected(false);
				rechargeEditText.setFocusable(true);
				rechargeEditText.requestFocus();
				return true;
			} else {
				if (customkeyboard.isShown()) {
					return KeypadTool.onKeyup();
				}
			}
		}

		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down from the input or any preset box selects and focuses the recharge button.
			if (rechargeEditText.hasFocus() || set100.hasFocus()
					|| set200.hasFocus() || set500.hasFocus()) {
				customButton.setSelected(true);
				customButton.setFocusable(true);
				customButton.requestFocus();
				return true;
			} else {
				if (customkeyboard.isShown()) {
					return KeypadTool.onKeydown();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles keys on the amount input only. It returns false in every path except the right-edge
	 * jump, so default key handling still runs after the keypad changes.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		case R.id.set_price:
			if (((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event
					.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))
					&& !customkeyboard.isShown()
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// The input gives up focus so d-pad keys reach the keypad that KeypadTool builds
				// around rechargeEditText.
				v.setFocusable(false);
				if (customkeyboard.getVisibility() != View.VISIBLE) {
					KeypadTool.initKeyPad(this, rechargeEditText,
							customkeyboard, true);
					customkeyboard.setVisibility(View.VISIBLE);
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				customkeyboard.setVisibility(View.GONE);
				v.setFocusable(true);
				v.setBackgroundResource(R.drawable.edittext_selecter);
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (customkeyboard.isShown()) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// The cursor is at the end of the text, e.g. position 3 in "100", so right
						// moves into the keypad's R.id.one key.
						if (rechargeEditText.getSelectionEnd() >= rechargeEditText
								.getText().length()) {
							findViewById(R.id.one).setFocusable(true);
							findViewById(R.id.one).requestFocus();
							return true;
						}
					}
				}
			}
			break;
		}
		return false;
	}

}
