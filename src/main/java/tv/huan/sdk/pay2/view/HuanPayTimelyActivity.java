/*
 * Runs the Huan-coin payment step of a pay flow, driven by D-pad keys. It shows the order amount
 * and balance, asks for a payment password in a dialog, lets the user reset that password with a
 * phone verification code, and then submits a signed confirm request. Every server call runs on
 * its own worker thread. Each thread stores its outcome in shared fields such as errorInfo, pwd
 * and the result objects, then posts a message code to mHandler, which runs on the main thread and
 * opens the next dialog or activity. A successful confirm opens the success page, finishes this
 * activity and calls back the remote caller registered in MainService.
 */
package tv.huan.sdk.pay2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.HuanPayConfirm;
import tv.huan.sdk.pay2.been.HuanPayConfirmResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.KeypadWindowTool;
import tv.huan.sdk.pay2.been.MobileVerifyCodeResult;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.been.ResetHuanPwdResult;
import tv.huan.sdk.pay2.been.ResetPwd;
import tv.huan.sdk.pay2.been.SurePayPwdResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * Implements DialogInterface.OnKeyListener so that one onKey method serves both the password
 * dialog and the reset dialog. The enterTime and invisibleTime values used in the action logs are
 * not declared here and come from the superclass.
 */
public class HuanPayTimelyActivity extends UserActionBaseActivity implements DialogInterface.OnKeyListener {
	private static final String TAG = "HuanPayTimelyActivity";
	
	private TextView textView_huan_recharge_need, textView_huan_recharge_balance, user_id, digitsEditTextCount;
	private LinearLayout buttonSure;
	public static LinearLayout custom_keyboard_huan_recharge_timely;
	private TextView ver_code;
	
	/**
	 * Both results are copied from HuanPay2Application in onCreate. initData later replaces
	 * initHuanPayResult, and mInitPayResult supplies the orderNo used in every request and action
	 * log.
	 */
	private InitHuanPayResult initHuanPayResult;
	private InitPayResult mInitPayResult;
	private String huanID;
	/**
	 * Holds the output of SignFactory.signPWD, never the typed text. It is written on the main
	 * thread and read by the confirm and check threads.
	 */
	private String pwd;
	/**
	 * Shared channel between worker threads and mHandler: a thread stores its text here before
	 * posting a message, and the handler case reads it when that message runs.
	 */
	protected String errorInfo;
	protected String payParameterString;
	protected HuanPayConfirm mPayInfo;
	protected HuanPayConfirmResult mHuanPayConfirmResult;
	protected ResetPwd resetPwdInfo;
	protected ResetHuanPwdResult resetHuanPwd;
	protected SurePayPwdResult surePayPwdResult;
	
	/**
	 * Message codes for mHandler. They share one switch with the CUSTOM_BUTTON codes below, so
	 * every value must stay distinct. SHOU_WAITDIALOG is 0x14 (20), HUAN_AMOUNT_SMALL is 0x0D (13)
	 * and HUAN_PAY_SUCCESS is 0x15 (21).
	 */
	private final int NETWORK_ERROR = 0X0001;
	private final int HUANPAY_CONFIRM_FAIL = 0X0002;
	private final int HUANPAY_CONFIRM_SUCCESS = 0X0003;
	private final int HUANPAY_CONFIRM_HuanNotEnough = 0X0004;
	private final int ERROR_INFO = 0X0005;
	private final int SURE_SUCCESS = 0X0006;
	private final int RESET_SUCCESS = 0X0007;
	private final int BUTTON_CHANGE = 0X0008;
	private final int BUTTON_AGAIN = 0X0009;
	private final int GET_PHONE_MASK_NUM_FAIL = 0X000A;
	private final int SHOU_WAITDIALOG = 0X0014;
	private final int HUAN_AMOUNT_SMALL = 0X000D;
	private final int HUAN_PAY_SUCCESS = 0X0015;
	
	/**
	 * Posted only from onKeyDown when the back key is pressed.
	 */
	private static final int APP_EXIT = 0X000B;
	private String parameter;
	private Dialog dialog, dialog_psw;
	/**
	 * Built anew by each findPswDialog call; RESET_SUCCESS dismisses whichever instance is
	 * current.
	 */
	AlphaDialog resetPwdDialog;
	
	/**
	 * Created lazily by the SHOU_WAITDIALOG case and set back to null by dismissWaitDialog, so
	 * each wait cycle gets a fresh dialog.
	 */
	protected MyProgressDialog waitDialog;
	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper. Worker threads post here, and every case runs on the UI
	 * thread. An exception thrown by any case, including the RemoteException from the initView
	 * methods, is caught and printed, so later messages are still handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
					// Reached on a failed request and also on a pwdError reply. The wait dialog
					// closes and the fail page opens with canback false.
					case NETWORK_ERROR:
						dismissWaitDialog();
						initViewPayFail(NETWORK_ERROR, errorInfo);
						break;
					// Reached when the reply signature fails, or when huanPayConfirm gets a
					// respResult it does not recognise.
					case HUANPAY_CONFIRM_FAIL:
						dismissWaitDialog();
						initViewPayFail(HUANPAY_CONFIRM_FAIL, errorInfo);
						break;
					// Both isSuccess and orderCompleted replies from huanPayConfirm arrive here.
					case HUANPAY_CONFIRM_SUCCESS:
						dismissWaitDialog();
						initViewPaySuccess(HUANPAY_CONFIRM_SUCCESS, errorInfo);
						break;
					// The balance was too low. initData refreshes the Huan-pay info on a new
					// worker thread because it makes a blocking network call, and its reply
					// decides the next message.
					case HUANPAY_CONFIRM_HuanNotEnough:
						dismissWaitDialog();
						new Thread(new Runnable() {
							@Override
							public void run() {
								initData();
							}
						}).start();
						break;
					// Toast-only path used by the password check, the reset request and the code
					// requests, so any open dialog stays in place for another try.
					case ERROR_INFO:
						dismissWaitDialog();
						showToast(errorInfo);
						break;
					// The password check passed, so the dialog closes and the confirm request is
					// sent with the signed password already stored in pwd.
					case SURE_SUCCESS:
						dialog_psw.dismiss();
						huanPayConfirm();
						break;
					// After a reset, the confirm uses the new password, which the
					// CUSTOM_BUTTON_PAY case stored in pwd before it called resetPwd.
					case RESET_SUCCESS:
						resetPwdDialog.dismiss();
						huanPayConfirm();
						break;
					// Each tick of a countdown thread rewrites the send-code button label with the
					// remaining seconds, for example 59 followed by the seconds suffix.
					case BUTTON_CHANGE:
						customButtonGetPhoneNum.textView3.setText(msg.obj.toString());
						break;
					// Restores an idle label, and onKey checks for that label before it lets the
					// right key move focus onto this button.
					case BUTTON_AGAIN:
						customButtonGetPhoneNum.textView3.setText("重新获取");
						break;
					case GET_PHONE_MASK_NUM_FAIL:
						showToast(errorInfo);
						break;
					// Logs a cancel action with "0" in the third argument, then finishes every
					// activity in exitPayActivityList, which includes this one because onCreate
					// added it.
					case APP_EXIT:
						UserAcionManager.getInstance().sendPaymentcanalAction(mInitPayResult.orderNo,
								"00-01", "0", UserAcionManager.getFormatCurrentTime(enterTime),
								null, null);
						for (Activity activity : HuanPay2Application.exitPayActivityList) {
							activity.finish();
						}
						break;
					// Posted by initData when the refreshed info reports isSuccess. The recharge
					// page receives both result objects and huanID as extras.
					case HUAN_AMOUNT_SMALL:
						Log.e("PayTrace", "HUAN_AMOUNT_SMALL==============");
						dismissWaitDialog();
						Intent intent = new Intent(HuanPayTimelyActivity.this,
								HuanRechargeTimelyActivity.class);
						intent.putExtra("InitPayResult", mInitPayResult);
						intent.putExtra("InitHuanPayResult", initHuanPayResult);
						intent.putExtra("huanID", huanID);
						startActivity(intent);
						break;
					// Reuses the wait dialog if one was created and not yet dismissed.
					case SHOU_WAITDIALOG:
						if (waitDialog == null) {
							waitDialog = new MyProgressDialog(HuanPayTimelyActivity.this);
							waitDialog.setIndeterminate(true);
						}
						waitDialog.show();
						break;
					// An orderCompleted reply from initData also counts as success.
					// initViewPaySuccess then reads the mHuanPayConfirmResult left by the earlier
					// confirm request.
					case HUAN_PAY_SUCCESS:
						dismissWaitDialog();
						initViewPaySuccess(HUANPAY_CONFIRM_SUCCESS, errorInfo);
						break;
					// Tag of the main confirm button: logs an action with "1" in the third
					// argument, then opens the password dialog.
					case CUSTOM_BUTTON:
						// 秒银支付
						UserAcionManager.getInstance().sendPaymentcanalAction(mInitPayResult.orderNo,
								"00-01", "1", UserAcionManager.getFormatCurrentTime(enterTime),
								null, null);
						codePayPswDialog();
						break;
					case CUSTOM_BUTTON_BUTTON_SURE:
						// Trim makes an entry of only spaces count as empty, but the untrimmed
						// text is what gets signed.
						if (digitsEditTvPayPassword.getText().toString().trim().equals("")) {
							showToast("密码不能为空！");
						} else {
							pwd = SignFactory.getInstance().signPWD(digitsEditTvPayPassword.getText().toString());
							surePayPwd();
						}
						break;
					// Forgot-password button: the password dialog closes before the reset dialog
					// opens.
					case CUSTOM_BUTTON_BUTTON_PSW_SURE:
						dialog_psw.dismiss();
						findPswDialog();
						break;
					// Uses the same phone check and the same two threads as the click listener in
					// findPswDialog, but this path also moves focus from the phone field to the
					// verify-code field.
					case CUSTOM_BUTTON_GET_PHONE_NUM:
						// 获取手机号码信息
						mobileNoString = digitsEditTvPayPhoneNum.getText().toString();
						if (mobileNoString.equals("")) {
							showToast("手机号码不能为空！");
						} else if (mobileNoString.length() != 11) {
							showToast("请输入十一位手机号码！");
						} else {
							// digitsEditTvPayPhoneNum
							digitsEditTvPayPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
							digitsEditTvPayPhoneNum.setSelected(false);
							digitsEditTvPayPhoneNum.setFocusable(false);
							customButtonGetPhoneNum.setSelected(false);
							customButtonGetPhoneNum.setFocusable(false);
							digitsEditTvPayVerifyNum.setFocusable(true);
							digitsEditTvPayVerifyNum.setSelected(true);
							digitsEditTvPayVerifyNum.requestFocus();
							// 开线程计时
							Thread buttonDisplayThread = new Thread(new Runnable() {
								@Override
								public void run() {
									// Counts from 60 down to 0 inclusive, so 61 labels are posted
									// about one second apart before BUTTON_AGAIN restores the
									// button text.
									int sixty_s = 60;
									while (sixty_s >= 0) {
										Message msg = new Message();
										msg.what = BUTTON_CHANGE;
										msg.obj = sixty_s + "秒";
										mHandler.sendMessage(msg);
										sixty_s--;
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									Message msg = new Message();
									msg.what = BUTTON_AGAIN;
									mHandler.sendMessage(msg);
								}
							});
							buttonDisplayThread.start();
							// Requests the SMS code in parallel with the countdown; the countdown
							// keeps running whatever this request returns.
							Thread getVerifyNumThread = new Thread(new Runnable() {
								@Override
								public void run() {
									ConnectFactory getVerifyNumConnectFactory = ConnectFactory.getInstance();
									String getVerifyNumParameterString = "mobileNo=" + mobileNoString;
									MobileVerifyCodeResult verifyNumResult = getVerifyNumConnectFactory
											.mobileVerifyCode(getVerifyNumParameterString);
									// A null result is shown as the generic network error toast.
									if (verifyNumResult == null) {
										tv.huan.sdk.pay2.Log.i(TAG, "获取验证码信息为NULL");
										errorInfo = getString(R.string.network_error);
										mHandler.sendEmptyMessage(ERROR_INFO);
									} else {
										tv.huan.sdk.pay2.Log.i(TAG, "验证码  respResult:" + verifyNumResult.respResult);
										tv.huan.sdk.pay2.Log.i(TAG, "验证码  errorInfo:" + verifyNumResult.errorInfo);
										tv.huan.sdk.pay2.Log.i(TAG, "验证码  isSuccess:" + verifyNumResult.isSuccess);
										// A non-"success" reply posts GET_PHONE_MASK_NUM_FAIL, and
										// that case shows the server's error text.
										if (!verifyNumResult.respResult.equals("success")) {
											errorInfo = verifyNumResult.errorInfo;
											mHandler.sendEmptyMessage(GET_PHONE_MASK_NUM_FAIL);
										}
									}
								}
							});
							getVerifyNumThread.start();
						}
						break;
					// The checks run in order, and the first failure writes its text into the
					// alert view. They require both passwords to be non-empty, each to be exactly
					// 6 characters, the two to be equal, the phone number to be 11 characters and
					// the code to be non-empty. For example, "123456" and "123465" pass the length
					// checks and stop at the mismatch.
					case CUSTOM_BUTTON_PAY:
						if ("".equals(digitsEditText_code.getText().toString())) {
							alert.setText("密码不能为空");
						} else if ("".equals(digitsEditText_sure_code.getText().toString())) {
							alert.setText("密码不能为空");
						} else if (digitsEditText_code.getText().toString().length() != 6) {
							alert.setText(getString(R.string.pwd_length_error));
						} else if (digitsEditText_sure_code.getText().toString().length() != 6) {
							alert.setText(getString(R.string.pwd_length_error_sure));
						} else if (!digitsEditText_code.getText().toString()
								.equals(digitsEditText_sure_code.getText().toString())) {
							alert.setText("两次输入密码不一致");
						} else if (digitsEditTvPayPhoneNum.getText().toString().length() != 11) {
							alert.setText(getString(R.string.phone_length));
						} else if ("".equals(digitsEditTvPayVerifyNum.getText().toString())) {
							alert.setText("验证码不能为空");
						} else {
							// pwd keeps the signed new password for the huanPayConfirm call that
							// RESET_SUCCESS makes. resetPwd signs the same text again for its own
							// request.
							pwd = SignFactory.getInstance().signPWD(digitsEditText_sure_code.getText().toString());
							resetPwd();
						}
						break;
					// Closes the first-use notice. Ticking the checkbox stores isShownHuan, so
					// showFirstDialog skips the notice on later launches.
					case CUSTOM_BUTTON_DIALOG_I_SEE:
						dialog.dismiss();
						if (checkBox.isChecked()) {
							PreferenceUtils.writeLoginInfo("isShownHuan", true);
						}
						// Reveals the confirm button that onCreate added as INVISIBLE and gives it
						// focus.
						if (customButton_waitDialog != null) {
							customButton_waitDialog.setVisibility(View.VISIBLE);
							customButton_waitDialog.setSelected(true);
							customButton_waitDialog.setFocusable(true);
							customButton_waitDialog.requestFocus();
						}
						break;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 重新获取欢币支付信息
	 */
	private void initData() {
		// Runs on a worker thread started by the HUANPAY_CONFIRM_HuanNotEnough case and blocks on
		// initHuanPay. The reply replaces both the local copy and the application copy, even when
		// it is null. A null reply gives NETWORK_ERROR with the network error text. isSuccess
		// gives HUAN_AMOUNT_SMALL, an orderCompleted respResult gives HUAN_PAY_SUCCESS, and any
		// other reply gives NETWORK_ERROR with the server's errorInfo.
		mHandler.sendEmptyMessage(SHOU_WAITDIALOG);
		ConnectFactory connectFactory = ConnectFactory.getInstance();
		// The order number is read from the application copy of the init result, not from the
		// local field.
		parameter = "orderNo=" + HuanPay2Application.mInitPayResult.orderNo;
		initHuanPayResult = connectFactory.initHuanPay(parameter);
		HuanPay2Application.mInitHuanPayResult = initHuanPayResult;
		if (initHuanPayResult == null) { // 请求失败
			errorInfo = getString(R.string.network_error);
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		} else {
			// The balance is stored before the outcome is checked, so the application holds the
			// new figure after every non-null reply.
			HuanPay2Application.accountBalance = initHuanPayResult.accountBalance;
			errorInfo = initHuanPayResult.errorInfo;
			if (initHuanPayResult.isSuccess) {
				mHandler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
			} else if ("orderCompleted".equals(initHuanPayResult.respResult)) {
				mHandler.sendEmptyMessage(HUAN_PAY_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
		}
	}

	/**
	 * Reads the order and Huan-pay results from HuanPay2Application, which must already hold them
	 * because initHuanPayResult is dereferenced right away. The activity registers itself in both
	 * application lists so that APP_EXIT can finish it together with the rest of the pay flow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huan_pay_timely);
		HuanPay2Application.activeActivityList.add(this);
		HuanPay2Application.exitPayActivityList.add(this);

		// 获取版本号版本号
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);

		// 在界面显示从上一界面获得的用户数据
		mInitPayResult = HuanPay2Application.mInitPayResult;
		initHuanPayResult = HuanPay2Application.mInitHuanPayResult;
		huanID = HuanPay2Application.huanID;
		textView_huan_recharge_need = (TextView) findViewById(R.id.textView_huan_recharge_timely_need);
		textView_huan_recharge_balance = (TextView) findViewById(R.id.textView_huan_recharge_timely_balance);
		user_id = (TextView) findViewById(R.id.textView_huan_recharge_timely_user_id);
		digitsEditTextCount = (TextView) findViewById(R.id.digitsEditText_huan_recharge_timely_count);
		textView_huan_recharge_need.setText("应付金额：" + initHuanPayResult.orderAmount + "元");
		textView_huan_recharge_balance.setText("可用余额：" + initHuanPayResult.accountBalance + "欢币");
		user_id.setText("账号:" + HuanPay2Application.userId);
		digitsEditTextCount.setText(initHuanPayResult.huanAmount);

		// 确认按钮
		buttonSure = (LinearLayout) findViewById(R.id.button_huan_recharge_timely_sure);
		// The confirm button starts INVISIBLE, and either showFirstDialog or the notice's I-see
		// button reveals it. Its tag CUSTOM_BUTTON is the code mHandler handles to open the
		// password dialog.
		customButton_waitDialog = new CustomButton(HuanPayTimelyActivity.this, mHandler, "确认",
				HuanPay2Application.button_width, HuanPay2Application.button_height,
				(int) getResources().getDimension(R.dimen.dialog_customButton_textSize_hdpi),
				HuanPay2Application.density);
		customButton_waitDialog.setTag(CUSTOM_BUTTON);
		customButton_waitDialog.setVisibility(View.INVISIBLE);
		buttonSure.addView(customButton_waitDialog);

		// 自定义键盘
		custom_keyboard_huan_recharge_timely = (LinearLayout) findViewById(R.id.custom_keyboard_huan_recharge_timely);
		showFirstDialog();
	}

	/**
	 * 首次弹出对话框
	 */
	private void showFirstDialog() {
		// If isShownHuan is stored, the confirm button is shown and focused at once. Otherwise the
		// first-use notice opens with its own I-see button and checkbox.
		boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownHuan", false);
		if (isShownDialog) {
			if (customButton_waitDialog != null) {
				customButton_waitDialog.setVisibility(View.VISIBLE);
				customButton_waitDialog.setSelected(true);
				customButton_waitDialog.setFocusable(true);
				customButton_waitDialog.requestFocus();
			}
		} else {
			HuanPay2Application.appContext = this;
			dialog = new Dialog(HuanPayTimelyActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
			dialog.setContentView(R.layout.show_first_huan_dialog);
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();
			// Assigning flags replaces all existing window flags with FLAG_KEEP_SCREEN_ON;
			// FLAG_DIM_BEHIND is added afterwards with addFlags.
			wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wl.alpha = 0.95f; // 这句就是设置窗口里崆件的透明度的.0.0-1.0.
			window.setAttributes(wl);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
			checkBox = (CheckBox) window.findViewById(R.id.checkBox);
			LinearLayout linearLayoutCustomButtonISee = (LinearLayout) window.findViewById(R.id.button);
			customButtonISee = new CustomButton(HuanPayTimelyActivity.this, mHandler, "我知道了",
					HuanPay2Application.button_width, HuanPay2Application.button_height,
					(int) getResources().getDimension(R.dimen.dialog_customButton_textSize_hdpi),
					HuanPay2Application.density);
			customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);
			linearLayoutCustomButtonISee.addView(customButtonISee);
			customButtonISee.setSelected(true);
			customButtonISee.setFocusable(true);
			customButtonISee.requestFocus();
			// In the notice, back closes it and finishes the activity. Right moves focus from the
			// I-see button to the checkbox, and left moves it back. Every other key returns false,
			// so the dialog's default handling applies.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					tv.huan.sdk.pay2.Log.e(TAG, "Dialog onKey");
					boolean isKeyonkeydown = false;
					// Only the ACTION_DOWN of back is acted on. The up event falls into the else
					// branch, matches neither arrow key and returns false.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						dialog.cancel();
						finish();// 点返回键则直接关闭当前页面
						tv.huan.sdk.pay2.Log.e(TAG, "Dialog KEYCODE_BACK  ACTION_DOWN");
						isKeyonkeydown = true;
					} else {
						if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
							if (customButtonISee.hasFocus()) {
								customButtonISee.setSelected(false);
								checkBox.setFocusable(true);
								checkBox.requestFocus();
								isKeyonkeydown = true;
							} else {
								isKeyonkeydown = false;
							}
						} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
							if (checkBox.hasFocus()) {
								customButtonISee.setSelected(true);
								customButtonISee.setFocusable(true);
								customButtonISee.requestFocus();
								isKeyonkeydown = true;
							} else {
								isKeyonkeydown = false;
							}
						} else {
							isKeyonkeydown = false;
						}
					}
					return isKeyonkeydown;
				}
			});
		}
	}

	// 自定义button
	private CustomButton customButtonPay;
	DigitsEditText digitsEditText_code;
	DigitsEditText digitsEditText_sure_code;
	DigitsEditText digitsEditTvPayPhoneNum;
	DigitsEditText digitsEditTvPayVerifyNum;
	String mobileNoString;
	private CheckBox checkBox;
	private CustomButton customButtonISee;
	private TextView alert;
	/** 自定义BUTTON */
	public static final int CUSTOM_BUTTON = 1006;
	private final int CUSTOM_BUTTON_DIALOG_I_SEE = 2006;

	private static final int CUSTOM_BUTTON_BUTTON_SURE = 1007;
	private static final int CUSTOM_BUTTON_BUTTON_PSW_SURE = 1008;
	private static final int CUSTOM_BUTTON_GET_PHONE_NUM = 1009;
	private static final int CUSTOM_BUTTON_PAY = 1010;

	// 自定义控件
	private DigitsEditText digitsEditTvPayPassword;
	private LinearLayout button_Sure_TvPayPassword;
	private LinearLayout button_Forgot_Password_TvPayPassword;
	private LinearLayout button_TvPaySure;
	private LinearLayout button_TvPaySendVerifyNum;
	private RelativeLayout customkeyboard, customkeyboard1;
	/**
	 * Select which dialog onKey serves: codePayPswDialog sets isDialog and findPswDialog sets
	 * isResetPwdDialog, each clearing the other. The last dialog opened keeps its flag after it is
	 * dismissed.
	 */
	private boolean isResetPwdDialog = false;
	private boolean isDialog = false;
	// 自定义button
	private CustomButton customButtonGetPhoneNum;
	// 自定义控件
	private CustomButton customButton_sure, customButton_psw;

	/**
	 * Main confirm button, built in onCreate and made visible by showFirstDialog or by the I-see
	 * case.
	 */
	private CustomButton customButton_waitDialog;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // Inflate the menu; this
													// adds items to the action
													// bar if it is present.
		getMenuInflater().inflate(R.menu.activity_huan__recharge__timely, menu);
		return true;
	}

	/**
	 * Sends the confirm request on a worker thread. When smallPay is "true", pwd is replaced by
	 * the signed order number, so no typed password is sent. The parameters are first joined raw
	 * for parsePayTimelyInfo and signed with signPay, then rebuilt URL-encoded together with the
	 * sign. The reply then picks the handler code.
	 */
	private void huanPayConfirm() {
		if (initHuanPayResult.smallPay.equals("true")) {
			pwd = SignFactory.getInstance().signPWD(mInitPayResult.orderNo);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// showWaitDialog only posts a message, so the dialog appears on the main thread
				// while this thread carries on with the request.
				showWaitDialog();
				StringBuffer parameter = null;
				try {
					payParameterString = "orderNo=" + mInitPayResult.orderNo + "&" + "huanPWD=" + pwd;

					mPayInfo = HuanPayTools.parsePayTimelyInfo(payParameterString);
					SignFactory.getInstance().signPay(mPayInfo);

					parameter = new StringBuffer(); // 充值请求参数
					parameter.append("orderNo=" + urlEncoder(mPayInfo.orderNo));
					parameter.append("&huanPWD=" + urlEncoder(pwd));
					parameter.append("&sign=" + urlEncoder(mPayInfo.sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mHuanPayConfirmResult = ConnectFactory.getInstance().huanPayConfirm(parameter.toString());
				if (mHuanPayConfirmResult == null) { // 请求失败
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else { // 请求返回数据成功
					if (!mHuanPayConfirmResult.signSuccess) { // 返回数据被篡改
						errorInfo = getString(R.string.confirm_sign_fail);
						mHandler.sendEmptyMessage(HUANPAY_CONFIRM_FAIL);
					} else { // 返回数据无篡改，验证成功
						// errorInfo is set before the branches, so every outcome below passes the
						// server's text to the page or toast it opens.
						errorInfo = mHuanPayConfirmResult.errorInfo;
						if (mHuanPayConfirmResult.isSuccess) { // 充值成功
							mHandler.sendEmptyMessage(HUANPAY_CONFIRM_SUCCESS);
						} else if (mHuanPayConfirmResult.respResult.equals("pwdError")) { // 密码错误
							mHandler.sendEmptyMessage(NETWORK_ERROR);
						} else if (mHuanPayConfirmResult.respResult.equals("huanNotEnough")) { // 欢币不足
							mHandler.sendEmptyMessage(HUANPAY_CONFIRM_HuanNotEnough);
						} else if (mHuanPayConfirmResult.respResult.equals("orderCompleted")) { // 交易已经完成--订单已经完成
							mHandler.sendEmptyMessage(HUANPAY_CONFIRM_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(HUANPAY_CONFIRM_FAIL);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Tags NETWORK_ERROR and HUANPAY_CONFIRM_FAIL produce canback "false"; any other tag gives
	 * "true". Only those two are passed in this class. The failure is logged with result "0" before
	 * the page opens.
	 */
	private void initViewPayFail(int tag, String info) throws RemoteException {
		// Runs on the main thread from mHandler. The fail page receives the error text and from
		// set to "pay".
		UserAcionManager.getInstance().sendPaymentcanalAction(mInitPayResult.orderNo, "00-01", null,
				UserAcionManager.getFormatCurrentTime(enterTime), null, "0");
		tv.huan.sdk.pay2.Log.print("initViewPayFail");
		Intent intent = new Intent(HuanPayTimelyActivity.this, PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		switch (tag) {
		case NETWORK_ERROR:
		case HUANPAY_CONFIRM_FAIL:
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}

	/**
	 * Stores "00" under Recent_SuccessType_Key in the HuanPay_Shared preferences with a
	 * synchronous commit, then logs result "1". It passes the confirm's huanAmount and
	 * accountBalance to the success page, so mHuanPayConfirmResult must be non-null here. After
	 * finish, it invokes the callback stored at payTag in MainService.payRomoteCallbackList, and a
	 * RemoteException from that call ends in the handler's catch.
	 */
	private void initViewPaySuccess(int tag, String info) throws RemoteException {
		tv.huan.sdk.pay2.Log.print("initViewPaySuccess");
		String pageName = "Recent_SuccessType_Key";
		SharedPreferences sp = getSharedPreferences("HuanPay_Shared", Context.MODE_PRIVATE);
		sp.getString(pageName, "-00");
		sp.edit().putString(pageName, "00").commit();
		UserAcionManager.getInstance().sendPaymentcanalAction(mInitPayResult.orderNo, "00-01", null,
				UserAcionManager.getFormatCurrentTime(enterTime), null, "1");
		Intent intent = new Intent(HuanPayTimelyActivity.this,
				PaySuccesstimelyActivity.class);
		intent.putExtra("huanAmount", mHuanPayConfirmResult.huanAmount);
		intent.putExtra("accountBalance", mHuanPayConfirmResult.accountBalance);
		startActivity(intent);
		finish();/* 结束该页面，并回调主调程序 */
		MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
	}

	/**
	 * Back never reaches the default handler: it posts APP_EXIT, which logs the cancel and
	 * finishes every pay activity. All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyonkeydown = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.mHandler.sendEmptyMessage(APP_EXIT);
			isKeyonkeydown = true;
		} else {
			isKeyonkeydown = super.onKeyDown(keyCode, event);
		}
		return isKeyonkeydown;
	}

	/**
	 * 秒银支付密码编辑框
	 */
	private void codePayPswDialog() {
		// Builds a new password dialog on each call. It switches onKey into password-dialog mode
		// by setting isDialog before it attaches this activity as the key listener. The confirm
		// and forgot-password CustomButtons report through mHandler with the tags
		// CUSTOM_BUTTON_BUTTON_SURE and CUSTOM_BUTTON_BUTTON_PSW_SURE.
		dialog_psw = new Dialog(HuanPayTimelyActivity.this);
		dialog_psw.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_psw.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		dialog_psw.setContentView(R.layout.show_tv_pay_input_pay_password_sure_dialog);
		Window window = dialog_psw.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent); 
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wl.alpha = 1.0f; //这句就是设置窗口里崆件的透明度的.0.0-1.0.
		window.setAttributes(wl);
		dialog_psw.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog_psw.show();
		isResetPwdDialog = false;
		isDialog = true;
		dialog_psw.setOnKeyListener(this);
		digitsEditTvPayPassword = (DigitsEditText) window
				.findViewById(R.id.digitsEditText_password_tv_pay_input_pay_password_dialog);
		button_Sure_TvPayPassword = (LinearLayout) window.findViewById(R.id.button_sure_tv_pay_input_pay_password_dialog);
		button_Forgot_Password_TvPayPassword = (LinearLayout) window.findViewById(R.id.button_forgot_password_tv_pay_input_pay_password_dialog);
		customkeyboard = (RelativeLayout) window.findViewById(R.id.customkeyboard1);

		customButton_sure = new CustomButton(HuanPayTimelyActivity.this, mHandler, "确认", HuanPay2Application.button_width, HuanPay2Application.button_height, (int) getResources().getDimension(R.dimen.dialog_customButton_textSize_hdpi), HuanPay2Application.density);
		customButton_sure.setTag(CUSTOM_BUTTON_BUTTON_SURE);
		button_Sure_TvPayPassword.addView(customButton_sure);

		customButton_psw = new CustomButton(HuanPayTimelyActivity.this, mHandler, "忘记密码", HuanPay2Application.button_width, HuanPay2Application.button_height, (int) getResources().getDimension(R.dimen.dialog_customButton_textSize_hdpi), HuanPay2Application.density);
		customButton_psw.setTag(CUSTOM_BUTTON_BUTTON_PSW_SURE);
		button_Forgot_Password_TvPayPassword.addView(customButton_psw);
		// Center or Enter on the password field opens the on-screen keypad in customkeyboard for
		// that field. Other keys return false, so the field handles them itself.
		digitsEditTvPayPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyonkeydown = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeypadWindowTool.initKeyPad(dialog_psw, (DigitsEditText) v,
							customkeyboard, true);
					customkeyboard.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					isKeyonkeydown = true;
				}
				return isKeyonkeydown;
			}
		});
	}

	/**
	 * 忘记密码
	 */
	protected void findPswDialog() {
		// Opens the reset dialog with phone, SMS code, new password and repeat fields, plus a
		// send-code button and a confirm button, and sets isResetPwdDialog for onKey. The
		// send-code button is sized with the fixed values 135 by 35 and text size 20, while the
		// other buttons use the application's button size.
		resetPwdDialog = new AlphaDialog(HuanPayTimelyActivity.this);
		resetPwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resetPwdDialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		resetPwdDialog.setContentView(R.layout.show_tv_pay_phone_verify_sure_dialog);
		Window window = resetPwdDialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent); 
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wl.alpha = 1.0f; //这句就是设置窗口里崆件的透明度的.0.0-1.0.
		window.setAttributes(wl);
		resetPwdDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resetPwdDialog.show();
		isDialog = false;
		isResetPwdDialog = true;
		digitsEditTvPayPhoneNum = (DigitsEditText) window.findViewById(R.id.digitsEditText_phone_num_tv_pay_phone_verif_dialog);
		digitsEditTvPayVerifyNum = (DigitsEditText) window.findViewById(R.id.digitsEditText_verfity_num_tv_pay_phone_verif_dialog);
		
		digitsEditText_code=(DigitsEditText) window.findViewById(R.id.digitsEditText_code);
		digitsEditText_sure_code=(DigitsEditText) window.findViewById(R.id.digitsEditText_sure_code);
		button_TvPaySure = (LinearLayout) window.findViewById(R.id.button_sure_tv_pay_phone_verif_dialog);
		button_TvPaySendVerifyNum = (LinearLayout) window.findViewById(R.id.button_send_verify_num_tv_pay_phone_verif_dialog);
		customkeyboard1 = (RelativeLayout) window.findViewById(R.id.customkeyboard1);
		
		customButtonGetPhoneNum = new CustomButton(HuanPayTimelyActivity.this, mHandler, "发送验证码",
				135,35, 20, HuanPay2Application.density);
		customButtonGetPhoneNum.setTag(CUSTOM_BUTTON_GET_PHONE_NUM);
		button_TvPaySendVerifyNum.addView(customButtonGetPhoneNum);
		customButtonPay = new CustomButton(HuanPayTimelyActivity.this, mHandler, "确定", HuanPay2Application.button_width, HuanPay2Application.button_height, (int) getResources().getDimension(R.dimen.dialog_customButton_textSize_hdpi), HuanPay2Application.density);
		customButtonPay.setTag(CUSTOM_BUTTON_PAY);
		button_TvPaySure.addView(customButtonPay);
		
		customkeyboard1 = (RelativeLayout) window.findViewById(R.id.customkeyboard1);
		alert = (TextView) window.findViewById(R.id.setpwd_aletr);
		resetPwdDialog.setOnKeyListener(this);
		// Click path on the send-code container. It makes the container unclickable, changes its
		// background, and starts the same countdown and request threads as the
		// CUSTOM_BUTTON_GET_PHONE_NUM case.
		button_TvPaySendVerifyNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取手机号码信息
				mobileNoString = digitsEditTvPayPhoneNum.getText().toString();
				if (mobileNoString.equals("")) {
					showToast("手机号码不能为空！");
				} else if (mobileNoString.length() != 11) {
					showToast("请输入十一位手机号码！");
				} else {
					// 开线程计时
					v.setClickable(false);
					v.setBackgroundResource(R.drawable.button_enable_bg);
					tv.huan.sdk.pay2.Log.v("", "点击按钮实现获取手机验证码！");
					Thread buttonDisplayThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Same 61-step countdown as in the handler case, feeding the same
							// button label.
							int sixty_s = 60;
							while (sixty_s >= 0) {
								Message msg = new Message();
								msg.what = BUTTON_CHANGE;
								msg.obj = sixty_s + "秒";
								mHandler.sendMessage(msg);
								sixty_s--;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Message msg = new Message();
							msg.what = BUTTON_AGAIN;
							mHandler.sendMessage(msg);
						}
					});
					buttonDisplayThread.start();
					Thread getVerifyNumThread = new Thread(new Runnable() {
						@Override
						public void run() {
							ConnectFactory getVerifyNumConnectFactory = ConnectFactory.getInstance();
							String getVerifyNumParameterString = "mobileNo=" + mobileNoString;
							MobileVerifyCodeResult verifyNumResult = getVerifyNumConnectFactory.
									mobileVerifyCode(getVerifyNumParameterString);
							if (verifyNumResult == null) {
								tv.huan.sdk.pay2.Log.i(TAG, "获取验证码信息为NULL");
								errorInfo = getString(R.string.network_error);
								mHandler.sendEmptyMessage(ERROR_INFO);
							} else {
								tv.huan.sdk.pay2.Log.i(TAG, "验证码  respResult:" + verifyNumResult.respResult);
								tv.huan.sdk.pay2.Log.i(TAG, "验证码  errorInfo:" + verifyNumResult.errorInfo);
								tv.huan.sdk.pay2.Log.i(TAG, "验证码  isSuccess:" + verifyNumResult.isSuccess);
								if (!verifyNumResult.respResult.equals("success")) {
									errorInfo = verifyNumResult.errorInfo;
									mHandler.sendEmptyMessage(GET_PHONE_MASK_NUM_FAIL);
								}
							}
						}
					});
					getVerifyNumThread.start();
				}
			}
		});
		// The two password fields open the keypad with true as the last initKeyPad argument, and
		// the phone and code fields below pass false.
		digitsEditText_code.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyonkeydown = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeypadWindowTool.initKeyPad(resetPwdDialog, (DigitsEditText) v,
							customkeyboard1, true);
					customkeyboard1.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					isKeyonkeydown = true;
				}
				return isKeyonkeydown;
			}
		});
		digitsEditText_sure_code.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyonkeydown = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeypadWindowTool.initKeyPad(resetPwdDialog, (DigitsEditText) v,
							customkeyboard1, true);
					customkeyboard1.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					isKeyonkeydown = true;
				}
				return isKeyonkeydown;
			}
		});
		digitsEditTvPayPhoneNum.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyonkeydown = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeypadWindowTool.initKeyPad(resetPwdDialog,
							(DigitsEditText) v, customkeyboard1, false);
					customkeyboard1.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					isKeyonkeydown = true;
				}
				return isKeyonkeydown;
			}
		});
		digitsEditTvPayVerifyNum.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyonkeydown = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeypadWindowTool.initKeyPad(resetPwdDialog,
							(DigitsEditText) v, customkeyboard1, false);
					customkeyboard1.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
					isKeyonkeydown = true;
				}
				return isKeyonkeydown;
			}
		});
		// The length check runs last and decides the alert: any length other than 6 shows
		// pwd_length_error, and exactly 6 clears it.
		digitsEditText_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals(digitsEditText_code.getText().toString())) {
					alert.setText("");
				}
				if (s.length() != 6) {
					alert.setText(getString(R.string.pwd_length_error));
				} else {
					alert.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Two checks write the alert in turn, and the second one wins: equal texts clear it and
		// unequal texts show the mismatch message. For example, with "123456" above, typing
		// "12345" here shows the mismatch rather than the length error, and "123456" clears it.
		digitsEditText_sure_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 6) {
					alert.setText(getString(R.string.pwd_length_error_sure));
				} else {
					alert.setText("");
				}
				if (s.toString().equals(digitsEditText_code.getText().toString())) {
					alert.setText("");
				} else {
					alert.setText("两次输入密码不一致");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Empty text, any length other than 11, and exactly 11 give three alert states. All four
		// fields share one alert view, so the field edited last decides what it shows.
		digitsEditTvPayPhoneNum
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if ("".equals(s.toString())) {
							alert.setText("手机号不能为空");
						} else if (s.length() != 11) {
							alert.setText(getString(R.string.phone_length));
						} else {
							alert.setText("");
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		digitsEditTvPayVerifyNum
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if ("".equals(s.toString())) {
							alert.setText("验证码不能为空");
						} else {
							alert.setText("");
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	}

	/**
	 * Signs the repeated password, then builds the reset request on a worker thread. The request
	 * uses validateType and accountID from HuanPay2Application.mPayInfo plus the phone number and
	 * SMS code. As with the other requests, raw values feed parseResetPwdInfo and signResetPwd,
	 * and the URL-encoded copy with the sign is what gets sent. Only isSuccess with a valid
	 * signature posts RESET_SUCCESS.
	 */
	protected void resetPwd() {
		// 重置支付密码
		final String pwdReset = SignFactory.getInstance().signPWD(
				digitsEditText_sure_code.getText().toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					payParameterString = "validateType=" + HuanPay2Application.mPayInfo.validateType
							+ "&accountID=" + HuanPay2Application.mPayInfo.accountID + "&huanPWD="
							+ pwdReset + "&mobileNo="
							+ digitsEditTvPayPhoneNum.getText().toString()
							+ "&mobileMask="
							+ digitsEditTvPayVerifyNum.getText().toString();
					resetPwdInfo = HuanPayTools.parseResetPwdInfo(payParameterString);
					SignFactory.getInstance().signResetPwd(resetPwdInfo);
					parameter = new StringBuffer(); //请求参数
					parameter.append("validateType="
							+ urlEncoder(resetPwdInfo.validateType));
					parameter.append("&accountID="
							+ urlEncoder(resetPwdInfo.accountID));
					parameter.append("&huanPWD=" + urlEncoder(pwdReset));
					parameter.append("&mobileNo="
							+ urlEncoder(resetPwdInfo.mobileNo));
					parameter.append("&mobileMask="
							+ urlEncoder(resetPwdInfo.mobileMask));
					parameter.append("&sign="
							+ urlEncoder(resetPwdInfo.sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
				resetHuanPwd = ConnectFactory.getInstance().ResetHuanPwd(
						parameter.toString());
				 if (resetHuanPwd == null) { // 请求失败
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(ERROR_INFO);
				} else { // 请求返回数据成功
					// Every failure, including a bad signature, is reported only as a toast
					// through ERROR_INFO. The reset dialog stays open.
					if (!resetHuanPwd.signSuccess) { // 返回数据被篡改
						errorInfo = getString(R.string.confirm_sign_fail);
						mHandler.sendEmptyMessage(ERROR_INFO);
					} else { // 返回数据无篡改，验证成功
						errorInfo = resetHuanPwd.errorInfo;
						if (resetHuanPwd.isSuccess) { // 重置成功
							mHandler.sendEmptyMessage(RESET_SUCCESS);
						}  else {
							mHandler.sendEmptyMessage(ERROR_INFO);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Checks the signed password in pwd against the order before paying, on a worker thread, using
	 * the same raw-parse, sign and encode sequence as huanPayConfirm. Success posts SURE_SUCCESS,
	 * which closes the dialog and runs huanPayConfirm. Every failure is a toast through
	 * ERROR_INFO, which leaves the password dialog open for another try.
	 */
	private void surePayPwd() {
		// 校验支付密码
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					payParameterString = "orderNo=" + mInitPayResult.orderNo + "&"
							+ "huanPWD=" + pwd;

					mPayInfo = HuanPayTools.parsePayTimelyInfo(payParameterString);
					SignFactory.getInstance().signPay(mPayInfo);
					parameter = new StringBuffer(); //请求参数
					parameter.append("orderNo=" + urlEncoder(mPayInfo.orderNo));
					parameter.append("&huanPWD=" + urlEncoder(pwd));
					parameter.append("&sign=" + urlEncoder(mPayInfo.sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				surePayPwdResult = ConnectFactory.getInstance().surePayPwdResult(
						parameter.toString());
				 if (surePayPwdResult == null) { // 请求失败
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(ERROR_INFO);
				} else { // 请求返回数据成功
					if (!surePayPwdResult.signSuccess) { // 返回数据被篡改
						errorInfo = getString(R.string.confirm_sign_fail);
						mHandler.sendEmptyMessage(ERROR_INFO);
					} else { // 返回数据无篡改，验证成功
						errorInfo = surePayPwdResult.errorInfo;
						if (surePayPwdResult.isSuccess) { // 密码校验成功
							mHandler.sendEmptyMessage(SURE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(ERROR_INFO);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Maps null to an empty value instead of the text "null", and otherwise encodes as UTF-8 form
	 * data, so "a b&c" becomes "a+b%26c". Every Java platform supports UTF-8, so the declared
	 * exception does not arise from the charset.
	 */
	private String urlEncoder(String value) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Picks a branch from the key, the mode flag and ACTION_DOWN, so up events return false. When
	 * the keypad is visible, most keys go to KeypadWindowTool and its result becomes the return
	 * value. Otherwise focus moves between fields and buttons by hand. Returning true consumes the
	 * key.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ishandle = false;
		// Back with the keypad visible lets KeypadWindowTool handle it; with the keypad hidden,
		// the dialog itself is dismissed.
		if (keyCode == KeyEvent.KEYCODE_BACK && isResetPwdDialog
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (customkeyboard1.isShown()) {
				if (KeypadWindowTool.onKeyBack()) {
					ishandle = true;
				} else {
					ishandle = false;
				}
			} else {
				dialog.dismiss();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK && isDialog
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (customkeyboard.isShown()) {
				if (KeypadWindowTool.onKeyBack()) {
					ishandle = true;
				} else {
					ishandle = false;
				}
			} else {
				dialog.dismiss();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isResetPwdDialog
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			tv.huan.sdk.pay2.Log.e("PayTrace", "PayTrace=========" + event.getKeyCode());
			if (digitsEditTvPayPhoneNum.hasFocus()) {
				digitsEditTvPayPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
				customkeyboard1.setVisibility(View.GONE);
				digitsEditTvPayVerifyNum.setFocusable(true);
				digitsEditTvPayVerifyNum.requestFocus();
				ishandle = true;
			} else if (digitsEditTvPayVerifyNum.hasFocus()) {
				digitsEditTvPayVerifyNum.setBackgroundResource(R.drawable.edittext_selecter);
				customkeyboard1.setVisibility(View.GONE);
				digitsEditText_code.setFocusable(true);
				digitsEditText_code.requestFocus();
				ishandle = true;
			}else if (digitsEditText_code.hasFocus()) {
				digitsEditText_code.setBackgroundResource(R.drawable.edittext_selecter);
				customkeyboard1.setVisibility(View.GONE);
				digitsEditText_sure_code.setFocusable(true);
				digitsEditText_sure_code.requestFocus();
				ishandle = true;
			}else if (digitsEditText_sure_code.hasFocus()) {
				customkeyboard1.setVisibility(View.GONE);
				digitsEditText_sure_code.setBackgroundResource(R.drawable.edittext_selecter);
				customButtonPay.setFocusable(true);
				customButtonPay.requestFocus();
				customButtonPay.setSelected(true);
				ishandle = true;
			} else if (customButtonPay.hasFocus()) {
				ishandle = true;
			}else if (customButtonGetPhoneNum.hasFocus()) {
				customButtonGetPhoneNum.setSelected(false);
				digitsEditTvPayVerifyNum.setFocusable(true);
				digitsEditTvPayVerifyNum.requestFocus();
				ishandle = true;
			}else if(customkeyboard1.isShown()){
				if (KeypadWindowTool.onKeydown()) {
					ishandle = true;
				} else {
					ishandle = false;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isDialog 
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			tv.huan.sdk.pay2.Log.e("PayTrace", "PayTrace=========" + event.getKeyCode());
			// With the password field focused, down hides the keypad and moves to the confirm
			// button, whether or not the keypad was showing. Otherwise a visible keypad receives
			// the key.
			if(customkeyboard.isShown()){
				if (digitsEditTvPayPassword.hasFocus()) {
					customkeyboard.setVisibility(View.GONE);
					customButton_sure.setSelected(true);
					customButton_sure.setFocusable(true);
					customButton_sure.requestFocus();
				} else {
					if (KeypadWindowTool.onKeydown()) {
						ishandle = true;
					} else {
						ishandle = false;
					}
				}
			}else if (!customkeyboard.isShown()) {
				if (digitsEditTvPayPassword.hasFocus()) {
					customkeyboard.setVisibility(View.GONE);
					customButton_sure.setSelected(true);
					customButton_sure.setFocusable(true);
					customButton_sure.requestFocus();
					ishandle = true;
				}
				
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				&& isResetPwdDialog
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			tv.huan.sdk.pay2.Log.e("PayTrace", "PayTrace=========" + event.getKeyCode());
			if (digitsEditTvPayVerifyNum.hasFocus()) {
				digitsEditTvPayVerifyNum.setBackgroundResource(R.drawable.edittext_selecter);
				customkeyboard1.setVisibility(View.GONE);
				digitsEditTvPayPhoneNum.setFocusable(true);
				digitsEditTvPayPhoneNum.requestFocus();
				ishandle = true;
			} else if (digitsEditText_code.hasFocus()){
				digitsEditText_code.setBackgroundResource(R.drawable.edittext_selecter);
				customkeyboard1.setVisibility(View.GONE);
				digitsEditTvPayVerifyNum.setFocusable(true);
				digitsEditTvPayVerifyNum.requestFocus();
				ishandle = true;
			}else if (digitsEditText_sure_code.hasFocus()) {
				digitsEditText_sure_code.setBackgroundResource(R.drawable.edittext_selecter);
				customkeyboard1.setVisibility(View.GONE);
				digitsEditText_code.setFocusable(true);
				digitsEditText_code.requestFocus();
				ishandle = true;
			} else if (customButtonGetPhoneNum.hasFocus()) {
				ishandle = true;
			}  else if (customButtonPay.hasFocus()) {
				customButtonPay.setSelected(false);
				digitsEditText_sure_code.setFocusable(true);
				digitsEditText_sure_code.requestFocus();
				ishandle = true;
			}  else if(customkeyboard1.isShown()){
				if (KeypadWindowTool.onKeyup()) {
					ishandle = true;
				} else {
					ishandle = false;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isDialog && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Up in the password dialog goes to the keypad when it is visible; otherwise it moves
			// from either button back to the password field.
			if (customkeyboard.isShown()) {
				if (KeypadWindowTool.onKeyup()) {
					ishandle = true;
				} else {
					ishandle = false;
				}
			} else {
				if (customButton_sure.hasFocus()) {
					customButton_sure.setSelected(false);
					digitsEditTvPayPassword.setFocusable(true);
					digitsEditTvPayPassword.requestFocus();
					ishandle = true;
				}else if (customButton_psw.hasFocus()) {
					customButton_psw.setSelected(false);
					digitsEditTvPayPassword.setFocusable(true);
					digitsEditTvPayPassword.requestFocus();
					ishandle = true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isResetPwdDialog && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Right from a field with the keypad visible moves focus to the keypad view with id
			// one.
			if (digitsEditTvPayPhoneNum.hasFocus()) {
				if (customkeyboard1.isShown()) {
					resetPwdDialog.findViewById(R.id.one).setSelected(true);
					resetPwdDialog.findViewById(R.id.one).setFocusable(true);
					resetPwdDialog.findViewById(R.id.one).requestFocus();
					ishandle = true;
				}else {
					// With the keypad hidden, right leaves the phone field only when the cursor is
					// at the end of the text and the button shows one of its two idle labels
					// rather than a countdown; focus then goes to the send-code button. Otherwise
					// the field just loses focusability and selection.
					if (digitsEditTvPayPhoneNum.getSelectionEnd() >= digitsEditTvPayPhoneNum.getText().toString().length()&&
							(customButtonGetPhoneNum.textView3.getText().equals("重新获取")||customButtonGetPhoneNum.textView3.getText().equals("发送验证码"))) {
						tv.huan.sdk.pay2.Log.e("KeyTrace", "KEYCODE_DPAD_RIGHT--->  customButtonGetPhoneNum.image3");
						digitsEditTvPayPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
						digitsEditTvPayPhoneNum.setFocusable(false);
						digitsEditTvPayPhoneNum.setSelected(false);
						customButtonGetPhoneNum.setFocusable(true);
						customButtonGetPhoneNum.setSelected(true);
						customButtonGetPhoneNum.requestFocus();
						ishandle = true;
					}else {
						digitsEditTvPayPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
						digitsEditTvPayPhoneNum.setFocusable(false);
						digitsEditTvPayPhoneNum.setSelected(false);
						ishandle = true;
					}
				}
			} else if (customButtonGetPhoneNum.hasFocus()) {
					ishandle = true;
			} else if (customButtonPay.hasFocus()) {
				ishandle = true;
			}else if (digitsEditTvPayVerifyNum.hasFocus()) {
					if (customkeyboard1.isShown()) {
						resetPwdDialog.findViewById(R.id.one).setSelected(true);
						resetPwdDialog.findViewById(R.id.one).setFocusable(true);
						resetPwdDialog.findViewById(R.id.one).requestFocus();
						ishandle = true;
					} 
			}else if(digitsEditText_code.hasFocus()){
				if (customkeyboard1.isShown()) {
					resetPwdDialog.findViewById(R.id.one).setSelected(true);
					resetPwdDialog.findViewById(R.id.one).setFocusable(true);
					resetPwdDialog.findViewById(R.id.one).requestFocus();
					ishandle = true;
				} 
			}else if(digitsEditText_sure_code.hasFocus()){
				if (customkeyboard1.isShown()) {
					resetPwdDialog.findViewById(R.id.one).setSelected(true);
					resetPwdDialog.findViewById(R.id.one).setFocusable(true);
					resetPwdDialog.findViewById(R.id.one).requestFocus();
					ishandle = true;
				} 
			}else if(customkeyboard1.isShown()){
				if (KeypadWindowTool.onKeyright()) {
					ishandle = true;
				} else {
					ishandle = false;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& isDialog
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// In the password dialog, right moves from confirm to forgot-password, and the
				// left branch below moves back.
				if (customkeyboard.isShown()) {
					if (KeypadWindowTool.onKeyright()) {
						ishandle = true;
					} else {
						ishandle = false;
					}
				}else if(customButton_sure.hasFocus()){
						customButton_sure.setSelected(false);
						customButton_psw.setSelected(true);
						customButton_psw.setFocusable(true);
						customButton_psw.requestFocus();
						ishandle = true;
				}else if (digitsEditTvPayPassword.hasFocus() && customkeyboard.isShown()) {
					dialog_psw.findViewById(R.id.one).setFocusable(true);
					dialog_psw.findViewById(R.id.one).requestFocus();
					ishandle = true;
				}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& isResetPwdDialog
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// Left from the send-code button returns to the phone field; left on the confirm
				// button is swallowed.
				if (customButtonGetPhoneNum.hasFocus()) {
					customButtonGetPhoneNum.setSelected(false);
					digitsEditTvPayPhoneNum.setFocusable(true);
					digitsEditTvPayPhoneNum.requestFocus();
					ishandle = true;
				} else if (customButtonPay.hasFocus()) {
						ishandle = true;
				} else if(customkeyboard1.isShown()){
					if (KeypadWindowTool.onKeyleft()) {
						ishandle = true;
					} else {
						ishandle = false;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					&& isDialog
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (customkeyboard.isShown()) {
					if (KeypadWindowTool.onKeyleft()) {
						ishandle = true;
					} else {
						ishandle = false;
					}
				}else if (customButton_psw.hasFocus()) {
					customButton_psw.setSelected(false);
					customButton_sure.setSelected(true);
					customButton_sure.setFocusable(true);
					customButton_sure.requestFocus();
					ishandle = true;
				}
			}
			return ishandle;
		}
		/**
		 * Posts a message instead of showing the dialog directly, because worker threads such as
		 * the one in huanPayConfirm call it.
		 */
		private void showWaitDialog() {
			mHandler.sendEmptyMessage(SHOU_WAITDIALOG);
		}

		/**
		 * Called only from handler cases on the main thread. Clearing the field makes the next
		 * SHOU_WAITDIALOG build a new dialog.
		 */
		private void dismissWaitDialog() {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			waitDialog = null;
		}

		/**
		 * Logs an action for the order, with an empty third argument and the formatted enterTime,
		 * each time the page becomes visible.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			UserAcionManager.getInstance().sendPaymentcanalAction(mInitPayResult.orderNo,
					"00-01", "",
					UserAcionManager.getFormatCurrentTime(enterTime),
					null, null);
		}

		/**
		 * Mirrors onStart, but leaves the enter-time slot null and passes the formatted
		 * invisibleTime in the next argument.
		 */
		@Override
		protected void onStop() {
			super.onStop();
			UserAcionManager.getInstance().sendPaymentcanalAction(mInitPayResult.orderNo,
					"00-01", "",
					null,
					UserAcionManager.getFormatCurrentTime(invisibleTime), null);
		}
}
