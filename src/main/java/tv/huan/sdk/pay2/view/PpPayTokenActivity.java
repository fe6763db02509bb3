/*
 * Runs a credit-payment screen for a pay order. The payParameter extra is parsed into
 * createPayOrderResult, and the screen collects a phone number and an SMS code through a custom
 * keypad. It then requests the code, submits a signed payment and polls the order status. Network
 * calls run on worker threads, and every result and every custom-button press comes back as a
 * message to mHandler on the main thread, which picks a toast, the failure page or a success view.
 * The static ppPayTokenActivityInstance is set in onStart and cleared in onStop and onDestroy, and
 * both mHandler and the order poller check it before acting.
 */
package tv.huan.sdk.pay2.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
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
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.CreatePayOrderResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.KeypadTool;
import tv.huan.sdk.pay2.been.PpPayInfo;
import tv.huan.sdk.pay2.been.PpPayResult;
import tv.huan.sdk.pay2.been.PpPayTokenResult;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * 信用支付页面：获取手机验证码、提交支付并查询支付订单
 */

public class PpPayTokenActivity extends UserActionBaseActivity implements View.OnClickListener, DialogInterface.OnKeyListener{
	/**
	 * Message codes dispatched on msg.what in mHandler.handleMessage. If two codes shared a value,
	 * the earlier branch in that if-chain would take both, so a new code needs its own value.
	 */
	private final int CREATE_PAY_ORDER_FAIL = 31;
	public static final int BUTTON_CHANGE = 10;
	public static final int BUTTON_AGAIN = 11;

	public static final int PAY_ORDER_SUCCESS = 38;
	public static final int PAY_ORDER_DONE_SUCCESS = 32;
	public static final int PAY_ORDER_NUM_NULL = 23;
	public static final int ORDER_NUM_NULL = 26;
	public static final int PAY_PHONE_NUM_NULL = 21;
	public static final int PAY_PHONE_MASK_NUM_NULL = 22;
	/**
	 * Only the handler's toast branch uses this code; no validation step in this class posts it.
	 */
	public static final int PAY_PHONE_MASK_NUM_ERROR=202;
	public static final int GET_PHONE_MASK_NUM_SUCCESS = 12;
	public static final int GET_PHONE_MASK_NUM_FAIL = 13;
	public static final int GET_VERIFY_NUM_PHONE_NUM_NULL = 20;
	public static final int GET_VERIFY_NUM_PHONE_NUM_ERROR=200;
	public static final int INIT_PAY_ORDER_FAIL=30;
	public static final int INIT_VIEW_FAIL=3;
	public static final int NETWORK_ERROR=4;
	public static final int SIGN_FAIL_ERROR = 40;
	public static final int SEARCH_PAY_ORDER_FAIL = 34;
	/**
	 * Required phone-number length. getPhoneVerifyNum and payPPpay both reject any other length
	 * with GET_VERIFY_NUM_PHONE_NUM_ERROR, so a 10-digit entry never reaches the server.
	 */
	public static final int MOBILE_COUNT = 11;
	public static final int SEARCH_COUNT = 3;
	public static final int OPERATING_FAIL_ERROR = 44;
	public static final int SEARCH_PAY_ORDER_RESULT_FAIL = 35;
	public static final int SEARCH_PAY_ORDER_RESULT_SUCCESS=36;
	public static final int SEARCH_PAY_ORDER_RESULT_DISABLED=37;
	/**
	 * Posted by the AlipayWait poller after three polls without a final status; mHandler answers
	 * it by opening PayChannelingActivity.
	 */
	public static final int SEARCH_PAYORDER_INFOR_TIME_OUT=444 ;

	/**
	 * Tags set on the CustomButtons. Each button is built with mHandler, and the handler treats
	 * these codes as presses of the matching button.
	 */
	public static final int CUSTOM_BUTTON_GET_PHONE_NUM=1001 ;
	public static final int CUSTOM_BUTTON_PP_PAY=1002 ;
	public static final int CUSTOM_BUTTON_BACK=1003;
	public static final int CUSTOM_BUTTON_DIALOG_PAY=1004 ;
	public static final int CUSTOM_BUTTON_DIALOG_RESET_WRITE=1005;
	public static final int CUSTOM_BUTTON_DIALOG_I_SEE=1006 ;
	public static final int CUSTOM_BUTTON_WAIT_BACK=1007 ;
	public static final int CUSTOM_BUTTON_SUCCESS_BACK=1008 ;
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final int TIME_SLEEP=5000;
	public static final int SHOW_WAIT_DIALOG = 112;

	public static final int HUAN_AMOUNT_SMALL = 113;
	public static final int HUAN_PAY_SUCCESS = 114;
	public static final int INIT_HUANPAY_FAIL = 115;
	public static final int HUAN_RECHARGE_ACT = 117;

	private static final String TAG = "PpPayTokenActivity";
	/**
	 * Non-null only between onStart and onStop. While it is null, mHandler drops every message and
	 * the AlipayWait poller stops at its next check.
	 */
	public static PpPayTokenActivity ppPayTokenActivityInstance;
	private LinearLayout input_infor_linearLayout,display_result_linearLayout,recharge_result_linearLayout;
	private TextView textViewPPpay, textViewAppName,returnRechargeTextView;
	private TextView deductCountTextView, creditBalanceTextView, creditAccountTextView;
	private CustomButton customButtonGetPhoneNum, customButtonISee;
	private CustomButton customButtonPay,customButtonBack;
	private DigitsEditText digitsEditTextPhoneNum, digitsEditTextVerifyNum;
	private TextView textViewAppPrice;
	/**
	 * Container of the on-screen keypad. KeypadTool.initKeyPad receives it together with whichever
	 * field is being edited, and onKeyDown routes DPAD keys to KeypadTool while it is shown.
	 */
	private static RelativeLayout custom_keyboard;
	private Dialog dialog;
	private CheckBox checkBox;
	/**
	 * Read from the "isfrompay" intent extra, default false. payOrRechargeSuccess uses it to
	 * choose between the consume-success view and the balance check that leads to recharging.
	 */
	private boolean isfrompay;
	private PpPayInfo mPpPayInfo;
	private SearchPayOrderResult mSearchPayOrderResult;
	/**
	 * Shared between worker threads and mHandler. A worker assigns it before posting a message,
	 * and the handler reads it for the toast or failure page, so the assignment must come before
	 * the send.
	 */
	private String errorInfo = "";
	private String payOrderNoString = "";
	private String mobileNoString = "";
	/**
	 * SMS code typed by the user; it is sent as the mobileMask field of the payment request.
	 */
	private String mobileMaskString = "";
	/**
	 * Rebuilt on each request for a code from the current pay order number and phone number.
	 */
	private String getVerifyNumParameterString = "";
	/**
	 * Reused by PpPayParameterSign for the payment fields and by PpPaySearchPayOrder for the
	 * query, each overwriting it.
	 */
	private String payParameterString = "";
	private String payChannelString = "";
	private String payOrderTypeString = "";
	private String totalPrice = "";
	/**
	 * Used only by initData for the balance request. PpPayParameterSign declares a local
	 * StringBuffer with the same name, which hides this field there.
	 */
	private String parameter = "";
	/**
	 * Filled by parseParameter. payOrderNo tags every user-action report, and payAmount is shown
	 * on the input and success views.
	 */
	private CreatePayOrderResult createPayOrderResult = new CreatePayOrderResult();

	/**
	 * Set by initData on a worker thread and forwarded as an extra to HuanRechargeTimelyActivity
	 * when HUAN_RECHARGE_ACT arrives.
	 */
	private InitHuanPayResult initHuanPayResult;

	/**
	 * Created lazily by showWaitDialog and set back to null by dismissWaitDialog, so each show
	 * after a dismiss builds a fresh dialog.
	 */
	private MyProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pp_pay_token);
		Log.e("信用支付", "-------->启动信用支付支付渠道");
		// Adds this screen to the application-wide list of pay activities kept in
		// HuanPay2Application.
		HuanPay2Application.exitPayActivityList.add(this);

		// parseParameter runs before initPpPayTokenActivity because the view setup reads
		// payOrderNo and payAmount from createPayOrderResult.
		parseParameter(getIntent().getStringExtra("payParameter"));

		initPpPayTokenActivity();
	}

	/************************************************************************************************************
	 * 参数解析
	 ************************************************************************************************************/
	// 解析参数：payOrderNo、orderNo、payAmount
	private void parseParameter(String payParameter) {
		// Splits on "&" and then on "=". For "payOrderNo=P1&orderNo=O1&payAmount=0.01" the three
		// fields become P1, O1 and 0.01. Unknown keys are ignored. A pair without "=" gives one
		// part and is skipped. For "a=b=c" only "b" is taken as the value. A null payParameter
		// makes split throw, and the catch posts OPERATING_FAIL_ERROR while the fields keep their
		// defaults.
		Log.i("信用支付", "-------->接收到的参数：" +payParameter);
		try {
			String[] parameters = payParameter.split("&");
			for (String s : parameters) {
				String[] value = s.split("=");
				if (value.length >= 2) {
					if (value[0].equals("payOrderNo"))
					{
						createPayOrderResult.payOrderNo = value[1];
					}
					else if (value[0].equals("orderNo"))
					{
						createPayOrderResult.orderNo = value[1];
					}
					else if (value[0].equals("payAmount"))
					{
						createPayOrderResult.payAmount = value[1];
					}
				}
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(OPERATING_FAIL_ERROR);
		}
	}

	private void initPpPayTokenActivity() {
		Log.e("信用支付", "-------->初始化页面");
		// Buttons are built first because showFirstDialog and the DPAD handling later move focus
		// onto them.
		setupCustomButton();
		textViewPPpay = (TextView) findViewById(R.id.textView_pp_pay_token);
		textViewAppName = (TextView) findViewById(R.id.textView_app_name_pp_pay_token);
		textViewAppPrice = (TextView) findViewById(R.id.textView_app_price_alipay_pp_pay_token);
		returnRechargeTextView = (TextView) findViewById(R.id.textView_return_recharge_pp_pay);
		
		
		deductCountTextView = (TextView) findViewById(R.id.textView_pay_count_ppPay_finish);
		creditBalanceTextView = (TextView) findViewById(R.id.textView_credit_info_ppPay_finish);
		creditAccountTextView = (TextView) findViewById(R.id.textView_credit_account_ppPay_finish);

		digitsEditTextPhoneNum = (DigitsEditText) findViewById(R.id.digitsEditText_phone_num_PpPayTokenActivity);
		digitsEditTextVerifyNum = (DigitsEditText) findViewById(R.id.digitsEditText_phone_verify_num_PpPayTokenActivity);
		custom_keyboard = (RelativeLayout) findViewById(R.id.custom_keyboard_PpPayTokenActivity);
		input_infor_linearLayout = (LinearLayout) findViewById(R.id.linearLayout_input_info_pp_pay);
		display_result_linearLayout = (LinearLayout) findViewById(R.id.linearLayout_display_result_pp_pay);
		recharge_result_linearLayout = (LinearLayout) findViewById(R.id.linearLayout_recharge_pp_pay);

		// Of the three panels only the input panel shows at start; initConsumeSuccess and
		// initRechargeSuccess later swap in the result panels.
		input_infor_linearLayout.setVisibility(View.VISIBLE);
		display_result_linearLayout.setVisibility(View.GONE);
		recharge_result_linearLayout.setVisibility(View.GONE);
		
		digitsEditTextPhoneNum.setFocusable(true);
		digitsEditTextPhoneNum.requestFocus();
		// A recharge shows the amount in 欢币 under 充值金额; a purchase shows the product name.
		if(HuanPay2Application.isRechargeClick)
		{
			textViewPPpay.setText("充值金额：");
			textViewAppName.setText(HuanPay2Application.rechargeAmount + "欢币");
		}
		else
		{
			textViewPPpay.setText("商品名称：");
			textViewAppName.setText(HuanPay2Application.productName+ "");
		}
		textViewAppPrice.setText(getResources().getString(R.string.pay_amount, createPayOrderResult.payAmount));

		// 版本号显示
		TextView ver_code_TextView = (TextView) findViewById(R.id.ver_code);
		ver_code_TextView.setText(HuanPay2Application.ver_code);

		payChannelString = "07";
		payOrderTypeString = "03";
		// Copied once here. Later code uses payOrderNoString, so changing createPayOrderResult
		// after this point does not change what is sent.
		payOrderNoString = createPayOrderResult.payOrderNo;
		totalPrice = createPayOrderResult.payAmount;
		// Read here, before showFirstDialog, so the value is in place before any payment result
		// can arrive.
		isfrompay = getIntent().getBooleanExtra("isfrompay", false);
		showFirstDialog();

		// Enter or DPAD center opens the keypad bound to this field and marks the field focused.
		// Only those keys return true, so every other key keeps its default handling and reaches
		// onKeyDown.
		digitsEditTextPhoneNum.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyCodeEnter = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
					isKeyCodeEnter = true;
					KeypadTool.initKeyPad(PpPayTokenActivity.this, digitsEditTextPhoneNum, custom_keyboard, false);
					custom_keyboard.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
				}
				return isKeyCodeEnter;
			}
		});

		digitsEditTextVerifyNum.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyCodeEnter = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
					isKeyCodeEnter = true;
					KeypadTool.initKeyPad(PpPayTokenActivity.this, digitsEditTextVerifyNum, custom_keyboard, false);
					custom_keyboard.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.edittext_focus);
				}
				return isKeyCodeEnter;
			}
		});
	}

	private void setupCustomButton() {
		LinearLayout linearLayoutCustomButtonGetPhoneNum = (LinearLayout) findViewById(R.id.LinearLayout_custom_button_get_phone_verify_num_PpPayTokenActivity);
		// Each CustomButton is given mHandler and, through its tag, the code the handler uses to
		// recognise a press.
		customButtonGetPhoneNum = new CustomButton(this, mHandler, "发送验证码",135,35, 20,HuanPay2Application.density);
		customButtonGetPhoneNum.setTag(CUSTOM_BUTTON_GET_PHONE_NUM);
		linearLayoutCustomButtonGetPhoneNum.addView(customButtonGetPhoneNum);

		LinearLayout linearLayoutCustomButtonPay = (LinearLayout) findViewById(R.id.LinearLayout_custom_button_pay_PpPayTokenActivity);
		customButtonPay = new CustomButton(this, mHandler, "确认",HuanPay2Application.button_width, HuanPay2Application.button_height,(int) getResources().getDimension(R.dimen.dialog_customButton_textSize_hdpi),HuanPay2Application.density);
		customButtonPay.setTag(CUSTOM_BUTTON_PP_PAY);
		linearLayoutCustomButtonPay.addView(customButtonPay);

		LinearLayout linearLayoutCustomButtonBack = (LinearLayout) findViewById(R.id.LinearLayout_custom_button_back_PpPayTokenActivity);
		customButtonBack = new CustomButton(this, mHandler, "返回商户", HuanPay2Application.button_width,HuanPay2Application.button_height, (int) getResources().getDimension(R.dimen.dialog_customButton_textSize_hdpi), HuanPay2Application.density);
		customButtonBack.setTag(CUSTOM_BUTTON_BACK);
		linearLayoutCustomButtonBack.addView(customButtonBack);
	}

	/*************************************************************************************************************
	 * 首次使用提示窗口
	 ************************************************************************************************************/

	private void showFirstDialog() {
		Log.e("信用支付", "-------->首次使用提示");
		// The "isShownPPPay" flag defaults to false, so this dialog appears on every visit until
		// the user ticks the checkbox and presses 我知道了.
		boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownPPPay", false);
		if (!isShownDialog) {
			HuanPay2Application.appContext = this;
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
			dialog.setContentView(R.layout.show_first_use_pp_token_pay_dialog);
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();
			// Assigning flags replaces any existing window flags with FLAG_KEEP_SCREEN_ON only;
			// FLAG_DIM_BEHIND is added afterwards with addFlags so that it is kept as well.
			wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wl.alpha = 0.95f;
			window.setAttributes(wl);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialog.show();
			// With this activity as key listener, Back in the dialog closes both the dialog and
			// the screen (see onKey).
			dialog.setOnKeyListener(this); // 设置 activity 监听
			checkBox = (CheckBox) dialog.getWindow().findViewById(R.id.checkBox);

			LinearLayout linearLayoutCustomButtonISee = (LinearLayout) window.findViewById(R.id.LinearLayout_custom_button_pp_pay);
			customButtonISee = new CustomButton(this, mHandler, "我知道了", HuanPay2Application.button_width,HuanPay2Application.button_height, 30,HuanPay2Application.density);
			customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);
			linearLayoutCustomButtonISee.addView(customButtonISee);
			// Focus starts on the button so that DPAD right can move it to the checkbox in onKey.
			customButtonISee.setSelected(true);
			customButtonISee.setFocusable(true);
			customButtonISee.requestFocus();
		}
	}

	/************************************************************************************************************
	 * 获取短信验证码
	 ************************************************************************************************************/
	/** 按钮响应函数 */
	public void getPhoneVerifyNum(View v) {
		Log.e("", "点击按钮实现获取手机验证码！");
		// The checks run in order: empty phone, missing pay order number, then wrong length. Only
		// when all three pass are the countdown and the request threads started.
		mobileNoString = digitsEditTextPhoneNum.getText().toString();
		if (mobileNoString.equals(""))
		{
			mHandler.sendEmptyMessage(GET_VERIFY_NUM_PHONE_NUM_NULL);
		} 
		else if (payOrderNoString == "")
		{
			mHandler.sendEmptyMessage(PAY_ORDER_NUM_NULL);
		} 
		else if(mobileNoString.length()!=MOBILE_COUNT)
		{
			mHandler.sendEmptyMessage(GET_VERIFY_NUM_PHONE_NUM_ERROR);
		}
		else 
		{
			// The button loses focus and selection during the countdown. onKeyDown also refuses to
			// move back to it until its label reads 重新获取 or 发送验证码 again.
			v.setSelected(false);
			v.setFocusable(false);
			digitsEditTextVerifyNum.setFocusable(true);
			digitsEditTextVerifyNum.requestFocus();
			//按钮倒数显示线程
			Thread buttonDisplayThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs regardless of the request's outcome. The counter is decremented before
					// each one-second sleep, so the first update, about a second in, reads 59秒.
					// When the loop ends, BUTTON_AGAIN resets the label.
					int sixty_s = 60;
					while (sixty_s >= 0) {
						sixty_s--;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = BUTTON_CHANGE;
						msg.obj = sixty_s + "秒";
						mHandler.sendMessage(msg);
					}
					Message msg = new Message();
					msg.what = BUTTON_AGAIN;
					mHandler.sendMessage(msg);
				}
			});
			buttonDisplayThread.start();
			//获取验证码线程
			Thread getVerifyNumThread = new Thread(new Runnable() {
				@Override
				public void run() {

					// A null result means no usable response and leads to NETWORK_ERROR with the
					// network_error text. respResult "success" gives a confirmation toast, and any
					// other value shows the server's errorInfo as a toast.
					ConnectFactory getVerifyNumConnectFactory = ConnectFactory.getInstance();
					PpPayTokenResult verifyNumResult;
					getVerifyNumParameterString = "payOrderNo=" + payOrderNoString + "&mobileNo=" + mobileNoString;
					verifyNumResult = getVerifyNumConnectFactory.ppPayToken(getVerifyNumParameterString);
					if (verifyNumResult == null) {
						Log.i("信用支付", "获取验证码信息为NULL");
						errorInfo = getString(R.string.network_error);
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					} else {
						if (verifyNumResult.respResult.equals("success")) {
							Log.i("信用支付", "获取验证码成功");
							mHandler.sendEmptyMessage(GET_PHONE_MASK_NUM_SUCCESS);
						} else {
							Log.i("信用支付", "获取验证码失败");
							errorInfo = verifyNumResult.errorInfo;
							mHandler.sendEmptyMessage(GET_PHONE_MASK_NUM_FAIL);
						}
						Log.i("信用支付", "验证码  respResult:" + verifyNumResult.respResult);
						Log.i("信用支付", "验证码  errorInfo:" + verifyNumResult.errorInfo);
						Log.i("信用支付", "验证码  isSuccess:" + verifyNumResult.isSuccess);
					}
				}
			});
			getVerifyNumThread.start();
		}
	}
	/************************************************************************************************************
	 * 点击支付验证短信验证码
	 ************************************************************************************************************/
	public void payPPpay (){
		Log.e("信用支付", "-------->点击支付按钮进行支付");
		// Both fields are re-read on each press. The checks run in order: empty phone, empty code,
		// missing pay order number, then phone length. The code's length is not checked here.
		mobileNoString = digitsEditTextPhoneNum.getText().toString();
		mobileMaskString =digitsEditTextVerifyNum.getText().toString();
		if (mobileNoString.equals("")) {
			mHandler.sendEmptyMessage(PAY_PHONE_NUM_NULL);// 输入手机号码
		} else if (mobileMaskString.equals("")) {
			mHandler.sendEmptyMessage(PAY_PHONE_MASK_NUM_NULL);// 验证码
		} else if (payOrderNoString.equals("")) {
			mHandler.sendEmptyMessage(PAY_ORDER_NUM_NULL);// 支付订单号
		} else if(mobileNoString.length()!=MOBILE_COUNT){
			mHandler.sendEmptyMessage(GET_VERIFY_NUM_PHONE_NUM_ERROR);// 手机号码错误
		}else {
			//弹出等待页面
			showWaitDialog();
			//创建并发送用户行为记录类型为初始化
			UserAcionManager.getInstance().sendPaymentcanalAction(createPayOrderResult.payOrderNo ,"07-01" , "1", UserAcionManager.getFormatCurrentTime(enterTime), null,null);
			Thread payThread = new Thread(new Runnable() {
				@Override
				public void run() {
					PpPayParameterSign();
				}
			});
			payThread.start();
		}
	}
	protected void PpPayParameterSign() {
		// Runs on the worker thread started by payPPpay and reports only through mHandler
		// messages.
		Log.i("信用支付", "-------->调用信用支付方法");
		ConnectFactory payConnectFactory = ConnectFactory.getInstance();
		payParameterString = "payOrderNo=" + payOrderNoString + "&mobileNo=" + mobileNoString + "&mobileMask=" + mobileMaskString;
		// The plain field string is parsed into a PpPayInfo, then signPpPay is applied to it. The
		// request below is assembled from that object's fields, including sign.
		mPpPayInfo = HuanPayTools.parsePpPayInfo(payParameterString);
		StringBuffer parameter = null;
		try {
			// 针对中文字段urlEncode
			SignFactory.getInstance().signPpPay(mPpPayInfo);
			// Each value is URL-encoded as UTF-8, and urlEncoder turns a null field into an empty
			// value.
			parameter = new StringBuffer();
			parameter.append("payOrderNo=" + urlEncoder(mPpPayInfo.payOrderNo));
			parameter.append("&mobileNo=" + urlEncoder(mPpPayInfo.mobileNo));
			parameter.append("&mobileMask=" + urlEncoder(mPpPayInfo.mobileMask));
			parameter.append("&sign=" + urlEncoder(mPpPayInfo.sign));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A null result leads to NETWORK_ERROR. signSuccess false leads to SIGN_FAIL_ERROR. An
		// isSuccess result with respResult "success" leads to PAY_ORDER_SUCCESS, which starts
		// polling. "orderCompleted" goes to the failure page with 订单已完成支付. Any other outcome shows
		// the server errorInfo as a toast and leaves the input panel for another try.
		PpPayResult payResult = payConnectFactory.ppPay(parameter.toString());
		if (payResult == null) {
			errorInfo = getString(R.string.network_error);
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		} 
		else if(payResult.signSuccess ==false)
		{
			Log.e("信用支付", "-------->支付参数签名失败");
			mHandler.sendEmptyMessage(SIGN_FAIL_ERROR);
		}
		else if (payResult.isSuccess) {
			// SUCCESS has no action of its own in the handler; it only dismisses the wait dialog
			// before the specific result message is handled.
			mHandler.sendEmptyMessage(SUCCESS);
			if (payResult.respResult.equals("success")) {
				Log.e("信用支付", "-------->创建支付订单成功5秒后开始查询订单状态");
				mHandler.sendEmptyMessage(PAY_ORDER_SUCCESS);// 5秒钟后开始查询订单
			} else if(payResult.respResult.equals("orderCompleted")){
				Log.e("信用支付", "-------->订单已完成支付");
				errorInfo = "订单已完成支付" ;
				mHandler.sendEmptyMessage(PAY_ORDER_DONE_SUCCESS);
			}
			else
			{
				Log.e("信用支付", "-------->创建支付订单失败(上):"+errorInfo);
				errorInfo = payResult.errorInfo;
				mHandler.sendEmptyMessage(CREATE_PAY_ORDER_FAIL);
			} 
		} 
		else 
		{
			Log.e("信用支付", "-------->创建支付订单失败(下):"+errorInfo);
			errorInfo = payResult.errorInfo;
			mHandler.sendEmptyMessage(CREATE_PAY_ORDER_FAIL);
		}
	}

	private boolean PpPaySearchPayOrder() {
		// Returns true when a final outcome has been posted to mHandler, which includes success,
		// failure, an expired order, a network error and an unsuccessful query. It returns false
		// only for status "04", "05" or an unlisted status, and the AlipayWait poller then waits
		// five seconds and asks again. For example, status "02" posts
		// SEARCH_PAY_ORDER_RESULT_SUCCESS and returns true.
		boolean isResultOver = true;
		if (payOrderNoString.equals("")) {
			errorInfo="支付订单号为空";
			mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_RESULT_FAIL);
		} else {
			ConnectFactory searchConnectFactory = ConnectFactory.getInstance();
			payParameterString = "payOrderNo=" + payOrderNoString;
			mSearchPayOrderResult = searchConnectFactory.searchPayOrder(payParameterString);
			if (mSearchPayOrderResult == null) {
				errorInfo = getString(R.string.network_error);
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			} else {
				if (mSearchPayOrderResult.isSuccess) {
					if (mSearchPayOrderResult.respResult.equals("success")) {
						if(mSearchPayOrderResult.payOrderStatus.equals("02"))
						{
							mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_RESULT_SUCCESS);
							Log.e("查询","查询结果：2  订单支付成功");
						}
						else if(mSearchPayOrderResult.payOrderStatus.equals("01"))
						{
							mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_RESULT_FAIL);
							Log.e("查询","查询结果：1 订单支付失败");
						}
						else if(mSearchPayOrderResult.payOrderStatus.equals("03"))
						{
							mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_RESULT_DISABLED);
							Log.e("查询","查询结果：3  订单已失效");
						}
						else if(mSearchPayOrderResult.payOrderStatus.equals("04"))
						{
							Log.e("查询","查询结果：4  继续查询");
							return false ;
						}
						else if(mSearchPayOrderResult.payOrderStatus.equals("05"))
						{
							Log.e("查询","查询结果：5  继续查询");
							return false ;
						}
						else
						{
							Log.e(TAG, "查询结果mSearchPayOrderResult.payOrderStatus："+ mSearchPayOrderResult.payOrderStatus);
							return false ;
						}
					} else {
						errorInfo = mSearchPayOrderResult.errorInfo;
						mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_FAIL);
						Log.e("解析查询", "失败");
					}
				} else {
					errorInfo = mSearchPayOrderResult.errorInfo;
					mHandler.sendEmptyMessage(SEARCH_PAY_ORDER_FAIL);
					Log.e("访问查询", "失败");
				}
				// These logs run only when a final outcome was reached; the early false returns
				// skip them.
				Log.i(TAG, "支付  respResult:" + mSearchPayOrderResult.respResult);
				Log.i(TAG, "支付  payOrderStatus:" + mSearchPayOrderResult.payOrderStatus);
				Log.i(TAG, "支付  payChannelRemark:" + mSearchPayOrderResult.payChannelRemark);
				Log.i(TAG, "支付  errorInfo:" + mSearchPayOrderResult.errorInfo);
				Log.i(TAG, "支付  sign:" + mSearchPayOrderResult.sign);
			}
		}
		return isResultOver;
	}
	private void initConsumeSuccess(){
		// 保存信息到共享参数（该支付成功方式）
		SharedPreferences sp = getSharedPreferences("HuanPay_Shared",
				MODE_PRIVATE);
		// The stored value is read and then replaced, so Recent_SuccessType_Key always ends up as
		// "07". commit writes it synchronously.
		String successType = sp.getString("Recent_SuccessType_Key", "00");
		successType = "07";
		sp.edit().putString("Recent_SuccessType_Key", successType).commit();
		//创建并发送用户行为记录类型为支付成功
		UserAcionManager.getInstance().sendPaymentcanalAction(createPayOrderResult.payOrderNo ,"07-02" , null, UserAcionManager.getFormatCurrentTime(enterTime), null,"1");
		// Runs on the main thread from mHandler. The input and recharge panels and the keypad are
		// hidden, and the result panel is shown.
		input_infor_linearLayout.setVisibility(View.GONE);
		recharge_result_linearLayout.setVisibility(View.GONE);
		custom_keyboard.setVisibility(View.GONE);
		display_result_linearLayout.setVisibility(View.VISIBLE);
		deductCountTextView.setText(createPayOrderResult.payAmount + "元");
		// The credit balance text comes from payChannelRemark of the poll result that reported
		// status "02".
		creditBalanceTextView.setText(getResources().getString(R.string.pp_pay_credit_balance,mSearchPayOrderResult.payChannelRemark));
		creditAccountTextView.setText(getResources().getString(R.string.pp_pay_credit_account,mobileNoString));
		// Focus moves to 返回商户 because it is the only control left on the result panel.
		customButtonBack.setSelected(true);
		customButtonBack.setFocusable(true);
		customButtonBack.requestFocus();
		try {
			// payorRecharge selects the pay or the recharge callback list, and payTag selects the
			// entry that receives the success callback. A RemoteException leads to
			// OPERATING_FAIL_ERROR.
			if("pay".equals(HuanPay2Application.payorRecharge))
			{
				MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
			}
			else
			{
				MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(OPERATING_FAIL_ERROR);
		}

	}

	private void initRechargeSuccess() {
		// The recharge panel replaces all the others, and a worker thread then counts down on it.
		input_infor_linearLayout.setVisibility(View.GONE);
		custom_keyboard.setVisibility(View.GONE);
		display_result_linearLayout.setVisibility(View.GONE);
		recharge_result_linearLayout.setVisibility(View.VISIBLE);

		//开启页面倒计时线程
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//倒计时结束后界面关闭，跳转到充值界面
				for (int i = 3; i>=0; i--){
					// A final copy is needed because the posted Runnable captures the loop value.
					final int j =i;
					try {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								StringBuffer sb = new StringBuffer();
								sb.append("系统将在");
								sb.append("<font color=#80171b size=100> "+j+" </font>");
								sb.append("秒后跳转到充值界面");
								returnRechargeTextView.setText(Html.fromHtml(sb.toString()));
							}
						});
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(OPERATING_FAIL_ERROR);
					}
				}
				mHandler.sendEmptyMessage(HUAN_RECHARGE_ACT);
				finish();
			}
		});
		thread.start();
	}
	/** URL编码 */
	private String urlEncoder(String str) throws UnsupportedEncodingException {
		// A null input becomes "" so that a missing field is sent as an empty value. Otherwise the
		// input is form-encoded as UTF-8: "a b" becomes "a+b", and Chinese text becomes %XX byte
		// sequences.
		return str == null ? "" : URLEncoder.encode(str, "UTF-8");
	}
	/*************************************************************************
	 * 等待页面显示和消除
	 ************************************************************************/
	private void showWaitDialog() {
		Log.e("信用支付", "-------->调用等待页面");
		// Reuses the existing dialog if there is one, so repeated SHOW_WAIT_DIALOG messages do not
		// stack dialogs.
		if (waitDialog == null) {
			waitDialog = new MyProgressDialog(this);
			waitDialog.setIndeterminate(true); // 设置样式为 不显示数值
		}
		waitDialog.show();
	}

	private void dismissWaitDialog() {
		// The field is cleared even if no dialog existed, so the next showWaitDialog always
		// constructs a new one.
		Log.e("信用支付", "-------->消除等待页面");
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		waitDialog = null;
	}

	//服务端失败统一显示页面
	private void initViewPayFail(int tag, String info) throws RemoteException {
		//创建并发送用户行为记录类型为支付失败
		UserAcionManager.getInstance().sendPaymentcanalAction(createPayOrderResult.payOrderNo ,"07-02" , null, UserAcionManager.getFormatCurrentTime(enterTime), null,	"0");
		// Reports a failed-payment user action, then opens PayFailActivity with the message and
		// from=pay. canback is "false" for INIT_VIEW_FAIL and INIT_HUANPAY_FAIL and "true" for
		// other tags. Each handler branch in this class passes one of those two tags, so canback
		// is "false" for all of them. This screen is not finished here.
		Intent intent = new Intent(PpPayTokenActivity.this,PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		switch (tag) {
			case INIT_VIEW_FAIL:
			case INIT_HUANPAY_FAIL:
				//不可返回
				intent.putExtra("canback", "false");
				break;
			default:
				//默认可以返回
				intent.putExtra("canback", "true");
				break;
		}
		startActivity(intent);
	};

	protected void initchanneling() {
		// Used when polling runs out, sending the user to PayChannelingActivity.
		Intent intent = new Intent(PpPayTokenActivity.this,
				PayChannelingActivity.class);
		startActivity(intent);
	}

	/************************************************************************************************************
	 * Handler
	 ************************************************************************************************************/

	private Handler mHandler = new Handler() {
		// Runs on the main thread and is the single place where worker results and button presses
		// turn into UI changes.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Every message is ignored while the screen is stopped, so a result that arrives
				// after onStop is dropped.
				if (ppPayTokenActivityInstance != null) {

					//定制String改变
					if (msg.what == BUTTON_CHANGE)
					{
						customButtonGetPhoneNum.textView3.setText(msg.obj.toString());
					} 
					else if (msg.what == BUTTON_AGAIN)
					{
						// The label is reset only while the input panel is visible, so it is not
						// changed once a result panel has replaced it.
						if (input_infor_linearLayout.isShown()) {
							customButtonGetPhoneNum.textView3.setText("重新获取");
						}
					} 
					else {

					//收到的消息为非改变定制String消息时，此时取消等待页面
					dismissWaitDialog();

					if (msg.what == GET_PHONE_MASK_NUM_SUCCESS)
					{
						showToast("获取手机验证码请求发送成功！");
					} 
					else if (msg.what == SUCCESS)
					{
						// 支付请求已受理，只需取消等待页面
					}
					else if (msg.what == GET_PHONE_MASK_NUM_FAIL)
					{
						showToast(errorInfo);
					} 
					else if(msg.what == GET_VERIFY_NUM_PHONE_NUM_NULL)
					{
						showToast("请输入手机号码！");
					}
					else if(msg.what == GET_VERIFY_NUM_PHONE_NUM_ERROR)
					{ 
						showToast("手机号码输入错误！");
					}
					else if (msg.what == PAY_PHONE_NUM_NULL)
					{
						showToast("请输入手机号码！");
					}
					else if (msg.what == PAY_PHONE_MASK_NUM_NULL)
					{
						showToast("请输入手机验证码！");
					}else if (msg.what == PAY_PHONE_MASK_NUM_ERROR)
					{
						showToast("手机验证码输入错误！");
					}
					else if(msg.what == PAY_ORDER_NUM_NULL)
					{ 
						initViewPayFail(INIT_VIEW_FAIL,"获取支付订单号失败");
					} 
					else if(msg.what == ORDER_NUM_NULL)
					{ 
						initViewPayFail(INIT_VIEW_FAIL,"创建支付订单号失败");
					} 
					else if (msg.what == NETWORK_ERROR) 
					{
						initViewPayFail(INIT_VIEW_FAIL,errorInfo);
					}
					else if (msg.what == SIGN_FAIL_ERROR) 
					{
						initViewPayFail(INIT_VIEW_FAIL,getString(R.string.confirm_sign_fail));
					}
					else if (msg.what == INIT_PAY_ORDER_FAIL) 
					{
						initViewPayFail(INIT_VIEW_FAIL,errorInfo);
					}
					else if (msg.what == CREATE_PAY_ORDER_FAIL)
					{
						// Unlike the other failures this branch only shows a toast, so the user
						// stays on the input panel and can try again.
						showToast(errorInfo);
					}
					//完成支付提交后验证结果
					else if (msg.what == PAY_ORDER_DONE_SUCCESS) 
					{
						// A payment the server reports as already completed is treated as a
						// failure page whose message is the text set in PpPayParameterSign.
						initViewPayFail(INIT_VIEW_FAIL,errorInfo);
					}
					else if (msg.what == SEARCH_PAY_ORDER_FAIL) 
					{
						initViewPayFail(INIT_VIEW_FAIL,errorInfo);
					}
					else if(msg.what == SEARCH_PAY_ORDER_RESULT_FAIL) 
					{
						initViewPayFail(INIT_VIEW_FAIL,"支付失败");
					}
					else if(msg.what == SEARCH_PAY_ORDER_RESULT_SUCCESS) 
					{
						// Status "02" from the poller arrives here; payOrRechargeSuccess then
						// branches on isfrompay.
						payOrRechargeSuccess();
					}
					else if(msg.what == SEARCH_PAY_ORDER_RESULT_DISABLED) 
					{
						initViewPayFail(INIT_VIEW_FAIL,"支付订单已经失效");
					} 
					else if (msg.what == SHOW_WAIT_DIALOG) 
					{
						showWaitDialog();
					}
					else if (msg.what == INIT_HUANPAY_FAIL) 
					{
						dismissWaitDialog();
						try {
							initViewPayFail(INIT_HUANPAY_FAIL,errorInfo);
						} catch (RemoteException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(OPERATING_FAIL_ERROR);
						}
					}
					else if (msg.what == HUAN_AMOUNT_SMALL) 
					{
						// initData sends this code when the balance request succeeds, and it leads
						// to the recharge-success panel and its countdown.
						android.util.Log.e("devtag","HUAN_AMOUNT_SMALL==============");
						dismissWaitDialog();
						// 显示充值成功并倒计时跳转到充值页面
						initRechargeSuccess();
					} 
					else if (msg.what == HUAN_PAY_SUCCESS) 
					{
						// initData sends this code when the balance request reports
						// orderCompleted, and it is handled like a successful purchase.
						initConsumeSuccess();
					}else if(msg.what == HUAN_RECHARGE_ACT) 
					{
						Intent intent=new Intent(PpPayTokenActivity.this,HuanRechargeTimelyActivity.class);
						// The extras come from application-wide state and from initHuanPayResult,
						// which initData set on its worker thread.
						intent.putExtra("InitPayResult",HuanPay2Application.mInitPayResult);
						intent.putExtra("InitHuanPayResult", initHuanPayResult);
						intent.putExtra("huanID", HuanPay2Application.huanID);
						startActivity(intent);
					}
					else if(msg.what == OPERATING_FAIL_ERROR) 
					{
						initViewPayFail( INIT_VIEW_FAIL,"操作失败");
					} 
					else if(msg.what == SEARCH_PAYORDER_INFOR_TIME_OUT) 
					{					
						initchanneling();
					} 
					else if (msg.what == PAY_ORDER_SUCCESS)
					{
						// AlipayWait's onCreate starts both the 20-second display countdown and
						// the three-round order poll, so polling begins once the dialog is shown.
						AlipayWait alipayWait = new AlipayWait(PpPayTokenActivity.this);
						Window window = alipayWait.getWindow();
						window.setBackgroundDrawableResource(R.color.transparent);
						WindowManager.LayoutParams wl = window.getAttributes();
						wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						wl.alpha = 0.8f;
						window.setAttributes(wl);
						alipayWait.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						alipayWait.show();
					}
					//确定按钮
					else if (msg.what == CUSTOM_BUTTON_DIALOG_I_SEE) 
					{
						// The checkbox is read only when the button is pressed, so the flag is
						// saved just for a ticked box; an unticked box leaves the dialog to appear
						// again next time.
						boolean checkBoxShown = ((CheckBox) dialog.getWindow().findViewById( R.id.checkBox)).isChecked();
						if (checkBoxShown) 
						{
							PreferenceUtils.writeLoginInfo("isShownPPPay",true);
						}
						dialog.dismiss();
					} 

					//支付界面点击发送验证码
					else if (msg.what == CUSTOM_BUTTON_GET_PHONE_NUM) 
					{
						// The button is passed as the View so getPhoneVerifyNum can clear its
						// selection and focus once validation passes.
						getPhoneVerifyNum(customButtonGetPhoneNum);
					} 
					//发送支付
					else if (msg.what == CUSTOM_BUTTON_PP_PAY) 
					{
						payPPpay();
					} 
					//返回商户
					else if (msg.what == CUSTOM_BUTTON_BACK) 
					{
						exit();
					} 

					}
				}
			}catch (Exception e) {

			}
		}
	};

	/**
	 * 支付成功
	 */
	protected void payOrRechargeSuccess() {
		// A purchase goes straight to the consume-success view. For a recharge, the balance
		// request runs on a new thread because mHandler, which calls this method, runs on the main
		// thread.
		if(isfrompay){//支付
			initConsumeSuccess();
		}else{//充值
			new Thread(new Runnable() {//开启线程查询欢付账号余额
				@Override
				public void run() {
					initData();
				}
			}).start();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Posted as a message because this method runs on a worker thread and the dialog must be
		// shown from the main thread.
		mHandler.sendEmptyMessage(SHOW_WAIT_DIALOG);
		// 验证欢付账号余额
		ConnectFactory connectFactory =ConnectFactory.getInstance();
		// The request uses orderNo from the application-wide init result, not the pay order number
		// parsed from this screen's parameter.
		parameter = "orderNo=" + HuanPay2Application.mInitPayResult.orderNo;
		initHuanPayResult = connectFactory.initHuanPay(parameter);
		// Published application-wide even when null, replacing any earlier result.
		HuanPay2Application.mInitHuanPayResult = initHuanPayResult;
		if (initHuanPayResult == null) {
			// 服务端连接失败
			errorInfo = getString(R.string.network_error);
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		} else {
			// 服务端连接成功
			HuanPay2Application.accountBalance = initHuanPayResult.accountBalance;
			errorInfo = initHuanPayResult.errorInfo;
			if (initHuanPayResult.isSuccess) {
				// On success, HUAN_AMOUNT_SMALL shows the recharge-success view and its countdown
				// to the recharge page.
				mHandler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
			} else {
				// 订单已完成按支付成功处理，其余跳转失败页面带入错误信息
				if ("orderCompleted".equals(initHuanPayResult.respResult)) {
					mHandler.sendEmptyMessage(HUAN_PAY_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(INIT_HUANPAY_FAIL);
				}
			}
		}
	}

	/************************************************************************************************************
	 * 键盘控制
	 ************************************************************************************************************/

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a user action on every press. It closes the keypad through KeypadTool when
		// the keypad is shown, and it is swallowed on the success panel so that panel can only be
		// left through 返回商户. In other cases it falls through to the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				UserAcionManager.getInstance().sendPaymentcanalAction(createPayOrderResult.payOrderNo ,"07-01" , "0", UserAcionManager.getFormatCurrentTime(enterTime), null,null);
				if (custom_keyboard.isShown()) {
					return KeypadTool.onKeyBack();
				}else if(display_result_linearLayout.isShown()){
					return true ;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				// DPAD down moves focus from the phone field to the code field, then to 确认, where
				// it stops. From the get-code button it also goes to the code field. The keypad is
				// consulted only when none of these has focus, which is when focus is inside the
				// keypad.
				if (digitsEditTextPhoneNum.hasFocus()) {
					custom_keyboard.setVisibility(View.GONE);
					digitsEditTextPhoneNum.setBackgroundResource(R.drawable.edittext_selecter);
					digitsEditTextVerifyNum.setFocusable(true);
					digitsEditTextVerifyNum.requestFocus();
					return true;
				} else if (digitsEditTextVerifyNum.hasFocus()) {
					custom_keyboard.setVisibility(View.GONE);
					digitsEditTextVerifyNum.setBackgroundResource(R.drawable.edittext_selecter);
					customButtonPay.setFocusable(true);
					customButtonPay.requestFocus();
					customButtonPay.setSelected(true);
					return true;
				}  else if (customButtonPay.hasFocus()) {
					return true;
				}else if (customButtonGetPhoneNum.hasFocus()) {
					customButtonGetPhoneNum.setSelected(false);
					digitsEditTextVerifyNum.setFocusable(true);
					digitsEditTextVerifyNum.requestFocus();
					return true;
				} 
				if (custom_keyboard.isShown()) {
					return KeypadTool.onKeydown();
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_UP: {

				// DPAD up reverses that order. From the code field it returns to the phone field,
				// and from 确认 it returns to the code field. The phone field and the get-code
				// button keep focus.
				if (digitsEditTextPhoneNum.hasFocus()) {
					digitsEditTextPhoneNum.setFocusable(true);
					digitsEditTextPhoneNum.requestFocus();
					return true;
				} else if (digitsEditTextVerifyNum.hasFocus()) {
					custom_keyboard.setVisibility(View.GONE);
					digitsEditTextVerifyNum.setBackgroundResource(R.drawable.edittext_selecter);
					digitsEditTextPhoneNum.setFocusable(true);
					digitsEditTextPhoneNum.requestFocus();
					return true;
				}  else if (customButtonGetPhoneNum.hasFocus()) {
					return true;
				} else if (customButtonPay.hasFocus()) {
					customButtonPay.setSelected(false);
					digitsEditTextVerifyNum.setFocusable(true);
					digitsEditTextVerifyNum.requestFocus();
					return true;
				}
				if (custom_keyboard.isShown()) {
					return KeypadTool.onKeyup();
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT: {

				// DPAD left returns from the get-code button to the phone field. The fields and 确认
				// keep focus, so left moves only within the keypad.
				if (customButtonGetPhoneNum.hasFocus()) {
					customButtonGetPhoneNum.setSelected(false);
					digitsEditTextPhoneNum.setFocusable(true);
					digitsEditTextPhoneNum.requestFocus();
					return true;
				} else if (digitsEditTextPhoneNum.hasFocus()) {
					digitsEditTextPhoneNum.setFocusable(true);
					digitsEditTextPhoneNum.requestFocus();
					return true;
				} else if (digitsEditTextVerifyNum.hasFocus()) {
					digitsEditTextVerifyNum.setFocusable(true);
					digitsEditTextVerifyNum.requestFocus();
					return true;
				} else if (customButtonPay.hasFocus()) {
					return true;
				}
				if (custom_keyboard.isShown()) {
					return KeypadTool.onKeyleft();
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				// With the keypad open, right jumps into it at the key R.id.one. Otherwise focus
				// moves to the get-code button only when its label is 重新获取 or 发送验证码, so during the
				// countdown (for example "42秒") the key is consumed and focus stays on the field.
				if (digitsEditTextPhoneNum.hasFocus()) {
					if (custom_keyboard.isShown()) {
						findViewById(R.id.one).setSelected(true);
						findViewById(R.id.one).setFocusable(true);
						findViewById(R.id.one).requestFocus();
						return true;
					}
					if (customButtonGetPhoneNum.textView3.getText().equals(
							"重新获取")
							|| customButtonGetPhoneNum.textView3.getText()
							.equals("发送验证码")) {
						customButtonGetPhoneNum.setFocusable(true);
						customButtonGetPhoneNum.requestFocus();
						customButtonGetPhoneNum.setSelected(true);
						digitsEditTextPhoneNum
								.setBackgroundResource(R.drawable.edittext_selecter);
						return true;
					}

					return true;
				} else if (digitsEditTextVerifyNum.hasFocus()) {
					// From the code field, right enters the keypad when it is open; otherwise it
					// keeps focus on the field.
					if (custom_keyboard.isShown()) {
						findViewById(R.id.one).setFocusable(true);
						findViewById(R.id.one).requestFocus();
						return true;
					} else {
						digitsEditTextVerifyNum.setFocusable(true);
						digitsEditTextVerifyNum.requestFocus();
					}
					return true;
				} else if (customButtonGetPhoneNum.hasFocus()) {
					return true;
				} else if (customButtonPay.hasFocus()) {
					return true;
				}
				if (custom_keyboard.isShown()) {
					return KeypadTool.onKeyright();
				}

				break;

			}
			default:

				break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_pp_pay_token, menu);
		return true;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		Log.e("PpPayTokenActivity", "Dialog onKey");
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dialog.cancel();
			finish();
			Log.e("PpPayTokenActivity", "Dialog KEYCODE_BACK  ACTION_DOWN");
			flag = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (customButtonISee.hasFocus()) {
				flag = true;
				customButtonISee.setSelected(false);
				checkBox.setFocusable(true);
				checkBox.requestFocus();
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (checkBox.hasFocus()) {
				flag = true;
				customButtonISee.setSelected(true);
				customButtonISee.setFocusable(true);
				customButtonISee.requestFocus();
			}
		}
		return flag;
	}

	@Override
	public void onStart() {
		Log.e("信用支付", "-------->onStart");
		super.onStart();
		// Set before the user-action report, making mHandler live again for messages posted from
		// here on.
		ppPayTokenActivityInstance = this;
		// Page identifier passed to the base class together with the view-entry report that
		// follows.
		setPageNo("yl01");
		UserAcionManager.getInstance().sendPaymentcanalAction(createPayOrderResult.payOrderNo ,"07-01" , null, UserAcionManager.getFormatCurrentTime(enterTime), null,null);
	}

	@Override
	protected void onStop() {
		Log.e("信用支付", "--------onStop");
		// Cleared before super.onStop, so the handler and the poller stop acting as soon as the
		// screen is hidden.
		ppPayTokenActivityInstance = null;

		boolean isdestry = PpPayTokenActivity.ppPayTokenActivityInstance == null;
		Log.e("信用支付", "isdestry --> " + isdestry);
		Log.print("PpPayTokenActivity.ppPayTokenActivityInstance == null --> "+(PpPayTokenActivity.ppPayTokenActivityInstance == null));
		Log.e("信用支付", "PpPayTokenActivity.ppPayTokenActivityInstance --> "+PpPayTokenActivity.ppPayTokenActivityInstance);
		super.onStop();
		// The stop report carries invisibleTime from the base class, while the start report in
		// onStart carries enterTime.
		UserAcionManager.getInstance().sendPaymentcanalAction(createPayOrderResult.payOrderNo ,"07-01" , null, null, UserAcionManager.getFormatCurrentTime(invisibleTime),null);
	}

	@Override
	public void onDestroy() {
		Log.e("信用支付", "-------->onDestroy");
		// Cleared again here, covering destruction that is not preceded by a fresh onStart.
		ppPayTokenActivityInstance = null;
		boolean isdestry = PpPayTokenActivity.ppPayTokenActivityInstance == null;
		Log.print("isdestry --> " + isdestry);
		Log.print("PpPayTokenActivity.ppPayTokenActivityInstance == null --> "+(PpPayTokenActivity.ppPayTokenActivityInstance == null));
		Log.print("PpPayTokenActivity.ppPayTokenActivityInstance --> "+PpPayTokenActivity.ppPayTokenActivityInstance);

		super.onDestroy();
	}
	/**
	 * 等待页面
	 */
	private class AlipayWait extends AlertDialog {

		/**
		 * Set in onCreate; mAlipayWaitHandler writes the remaining seconds into it.
		 */
		private TextView text;

		protected AlipayWait(Context context) {
			super(context);
		}

		/**
		 * Built as a field while AlipayWait is constructed inside mHandler on the main thread, so
		 * it handles messages there. msg.what carries the seconds left, not a message code.
		 */
		private Handler mAlipayWaitHandler = new Handler() {
			public void handleMessage(Message msg) {
				StringBuffer sb = new StringBuffer();
				sb.append("交易正在处理中，请耐心等待... ");
				sb.append("&nbsp;");
				sb.append("&nbsp;");
				sb.append("还剩<font color=#fc9908 size=100> "+msg.what+" </font>");
				sb.append("秒");
				text.setText(Html.fromHtml(sb.toString()));
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.alipay_wait);
			// The dialog cannot be cancelled, so Back cannot close it while polling runs; only the
			// poller dismisses it.
			this.setCancelable(false);
			text = (TextView) findViewById(R.id.alipay_wait_text);// 显示倒计时时间
			// 20秒显示过期
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends 20 down to 0, one per second, for 21 updates. This display countdown
					// runs separately from the poll, which ends after at most three five-second
					// rounds.
					for (int i = 20; i >= 0; i--) {
						mAlipayWaitHandler.sendEmptyMessage(i);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			// 查询  等待5S查询，总计15S查询3次
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each round sleeps five seconds before querying, so a payment still pending
					// after three rounds times out after about 15 seconds plus request time. A
					// true result from PpPaySearchPayOrder ends the loop early and dismisses the
					// dialog.
					for (int j=0;j<3;j++)
					{
						try {
							Log.e("PpPayTokenActivity", "等待5s查询");
							Thread.sleep(5000);
							Log.e("PpPayTokenActivity", "开始查询");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						//PpPayTokenActivity界面已经退出则结束查询
						if(PpPayTokenActivity.ppPayTokenActivityInstance == null)
						{
							Log.e("PpPayTokenActivity","退出查询");
							return ;
						}
						// PpPaySearchPayOrder runs on this worker thread and reports its outcome
						// through mHandler. A true return means a final result, so polling stops.
						if(PpPaySearchPayOrder())
						{
							AlipayWait.this.dismiss();
							Log.e("PpPayTokenActivity","查询完成");
							return ;
						}
					}
					Log.e("PpPayTokenActivity","查询结束");
					//超过15s查询过期，跳转到支付渠道页面
					mHandler.sendEmptyMessage(SEARCH_PAYORDER_INFOR_TIME_OUT);
					AlipayWait.this.dismiss();
				}
			}).start();
		}
	}
}
