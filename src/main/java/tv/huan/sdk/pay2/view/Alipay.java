/*
 * Shows a payment QR code fetched from a server, polls the order's status on a background thread,
 * and sends the user to a success, failure or channel screen. Worker threads for the image fetch,
 * the poll loop, button-triggered queries, the balance init and the countdown do no view work
 * themselves; they send message codes or post runnables to mHandler, which does it on the main
 * thread. Worker threads write shared fields such as mSearchPayOrderResult, errorInfo and image,
 * and the handler reads them. onStart and onStop flip the polling flags and the static instance,
 * so polling pauses while the screen is hidden and resumes when it returns.
 */
package tv.huan.sdk.pay2.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.PayChannelNotify;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * Extends the user-action base activity, which supplies setPageNo, enterTime and invisibleTime for
 * the tracking calls made here.
 */
public class Alipay extends UserActionBaseActivity
{

	/**
	 * 完成支付按钮
	 */
	public static final int CUSTOM_BUTTON = 1007;
	/**
	 * Button codes are set as CustomButton tags and handled as message codes by mHandler, so tag
	 * values and handler cases must stay in step.
	 */
	public static final int CUSTOM_BUTTON_EXIT = 1008;
	public static final int CUSTOM_BUTTON_DIALOG_I_SEE = 1006;
	/**
	 * Private message codes; each must differ from every other code that mHandler switches on.
	 */
	private static final int CUSTOM_BUTTON_FREQUENCY = 144;
	private static final int DISPLAY_CUSTOM_BUTTON_FREQUENCY = 145;
	private static final int USER_FINISH_SCANNING = 146;//用户扫描完成
	private static final int USER_PAY_FAIL = 147;//用户支付失败

	/**
	 * Refresh button; it is made visible only by DISPLAY_CUSTOM_BUTTON_FREQUENCY.
	 */
	private CustomButton customButton__frequency;
	/**
	 * Complete-payment button; it is made visible only by USER_FINISH_SCANNING.
	 */
	private CustomButton customButton__finish_pay;
	/**
	 * Only created when the first-use dialog is shown.
	 */
	private CustomButton customButtonISee;
	
	
	private static final int GOT_IMAGE = 0;
	private static final int GOT_IMAGE_ERROR = 1;

	private static final int ORDER_FAIL = 2;
	private static final int SEARCH_FREQUENCY = 3000;//查询间隔（毫秒）
	public static final int EVERY_TIME = 2;
	public static final int SEARCH_COUNT = 3;//等待框中的查询次数
	public static final int DIALOG_TIME = 5;
	/**
	 * With SEARCH_FREQUENCY this bounds one poll loop to 60 passes of a 3000 ms sleep plus a
	 * query, so about 180 s plus query time.
	 */
	private static final int SEARCH_TIME = 60;//循环查询的最大次数
	private static final int ORDER_SUCCESS = 3;
	/**
	 * Set in onStart and cleared in onStop; mHandler drops every message while it is null, so
	 * results arriving while hidden are lost.
	 */
	private static Alipay alipayInstance;
	private static final String TAG = "Alipay";
	private String payOrderNo;
	private String totalPrice;
	/**
	 * Read from the launch intent; payOrRechargeSuccess uses it to choose between reporting
	 * success and starting the balance init.
	 */
	private boolean isfrompay;
	/**
	 * Set by the complete-payment button and cleared by the next query that sees a non-empty
	 * channel message, so only that query shows the prompt.
	 */
	private boolean ispaysuccess;
	private String payUserInfo;// 二维码用户信息
	private String parameter;
	private Bitmap image;
	private ImageView imageView;
	private SearchPayOrderResult mSearchPayOrderResult;
	private Dialog dialog;// 弹窗
	private InitHuanPayResult initHuanPayResult;
	private CheckBox checkBox;
	private TextView pay_success;
	private LinearLayout back;
	private LinearLayout exit;
	private TextView ver_code;
	private MyProgressDialog waitDialog;
	private final int SHOW_WAIT_DIALOG = 12;
	private final int NETWORK_ERROR = 16;
	private final int INIT_HUANPAY_FAIL = 15;
	private final int HUAN_AMOUNT_SMALL = 13;
	private final int HUAN_PAY_SUCCESS = 14;
	private final int HUAN_RECHARGE_ACT = 17;
	public final int ALIPAY_TOAST_PAY = 18;

	private boolean isLoopSearch;
	private boolean isLoopStopped;// 循环查询因页面不可见而退出
	/**
	 * When the intent sets this, initPay skips the QR screen and goes straight to success handling
	 * with the payAmount extra.
	 */
	private boolean isChanneLing;
	/**
	 * 主线程handler，用于更新UI
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Guards against view work while the activity is stopped.
			if (null == alipayInstance){
				return;
			}
			// Runs before every case; for SHOW_WAIT_DIALOG it clears the old dialog, and
			// showWaitDialog then builds a new one.
			dismissWaitDialog();
			switch(msg.what)
			{
				case NETWORK_ERROR:
				{
					try
					{
						// errorInfo was set by the worker thread before it sent this message.
						initViewPayFail(NETWORK_ERROR, errorInfo);
					}
					catch(RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				}
				case GOT_IMAGE:
				{
					// image is assigned on the fetching thread just before GOT_IMAGE is sent.
					if(null != image)
					{
						findViewById(R.id.alipay_progressbar).setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(image);
						imageView.invalidate();
					}
					break;
				}
				case GOT_IMAGE_ERROR:
				{
					findViewById(R.id.alipay_progressbar).setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					// Loads the drawable resource through ImageLoader by passing its id as a
					// string.
					ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.alipay_qr_code_error), imageView, true);
					break;
				}
				case SHOW_WAIT_DIALOG:
				{
					showWaitDialog();
					break;
				}
				case INIT_HUANPAY_FAIL:
				{
					try
					{
						initViewPayFail(INIT_HUANPAY_FAIL, errorInfo);
					}
					catch(RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				}
				case HUAN_AMOUNT_SMALL:
				{
					Log.e("HuanPayDebug", "HUAN_AMOUNT_SMALL==============");
					pay_success.setText("充值成功，余额不足！");
					initSuccess(false);
					break;
				}
				case HUAN_PAY_SUCCESS:
				{
					pay_success.setText("支付成功！");
					initSuccess(true);
					break;
				}
				case ORDER_SUCCESS:
				{
					// Copied before payOrRechargeSuccess, which reads the application-wide field
					// rather than the query result.
					HuanPay2Application.rechargeInfo = mSearchPayOrderResult.rechargeInfo;
					payOrRechargeSuccess();
					break;
				}
				case ORDER_FAIL:
				{
					initchanneling();
					break;
				}
				case HUAN_RECHARGE_ACT:
				{
					// Passes the init results and user id to the recharge screen.
					Intent intent = new Intent(Alipay.this, HuanRechargeTimelyActivity.class);
					intent.putExtra("InitPayResult", HuanPay2Application.mInitPayResult);
					intent.putExtra("InitHuanPayResult", initHuanPayResult);
					intent.putExtra("huanID", HuanPay2Application.huanID);
					startActivity(intent);
					break;
				}
				case ALIPAY_TOAST_PAY:
					showToast(errorInfo);
					break;
				case CUSTOM_BUTTON_FREQUENCY:
					tv.huan.sdk.pay2.Log.e(TAG, "点击刷新按钮！");
					// Refresh fetches a new QR image, starts a fresh 60-pass poll loop and hides
					// itself; it is only visible after an earlier loop has ended.
					new Thread(new Runnable()
					{
						public void run()
						{
							byte[] b = ConnectFactory.getImage(payUserInfo);
							if(null == b)
							{
								mHandler.sendEmptyMessage(GOT_IMAGE_ERROR);
							}
							else
							{
								image = BitmapFactory.decodeByteArray(b, 0, b.length);
								if(null == image)
								{
									mHandler.sendEmptyMessage(GOT_IMAGE_ERROR);
								}
								else
								{
									mHandler.sendEmptyMessage(GOT_IMAGE);
								}
							}
						}
					}).start();
					loopSearchStatus();
					customButton__frequency.setVisibility(View.GONE);
					break;
				case DISPLAY_CUSTOM_BUTTON_FREQUENCY:
					// Sent when a loop ends without WAIT_BUYER_PAY: shows the timeout image and
					// swaps the complete-payment button for a focused refresh button, so the
					// remote's OK key lands on it.
					ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.alipay_qr_code_error_timeout), imageView, true);
					customButton__finish_pay.setVisibility(View.GONE);
					customButton__frequency.setVisibility(View.VISIBLE);
					customButton__frequency.setSelected(true);
					customButton__frequency.setFocusable(true);
					customButton__frequency.requestFocus();
					break;
				case USER_FINISH_SCANNING:
					// Sent when a loop ends with WAIT_BUYER_PAY: shows the scan image and focuses
					// the complete-payment button.
					ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.scan_alipay), imageView, true);
					customButton__frequency.setVisibility(View.GONE);
					customButton__finish_pay.setVisibility(View.VISIBLE);
					customButton__finish_pay.setSelected(true);
					customButton__finish_pay.setFocusable(true);
					customButton__finish_pay.requestFocus();
					break;
				case USER_PAY_FAIL:
					dismissWaitDialog();
					// The toast appears only if the complete-payment button is on screen;
					// mSearchPayOrderResult is set because this code is sent only after a query
					// result.
					if (customButton__finish_pay.isShown()){
						showToast("未完成支付！");
					}
					if (mSearchPayOrderResult.payChannelMsg.equals("WAIT_BUYER_PAY")){
						ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.scan_alipay), imageView, true);
					}
					break;
				case CUSTOM_BUTTON_DIALOG_I_SEE:
					// Ticking the box stores the preference that makes showFirstDialog skip the
					// dialog next time.
					dialog.dismiss();
					if(checkBox.isChecked())
					{
						PreferenceUtils.writeLoginInfo("isShownAlipay", true);
					}
					break;
				// The complete-payment button marks the next query as user-triggered, so a
				// still-pending channel state shows a prompt instead of the scan notice. The query
				// is a network call, so it runs off the main thread.
				case CUSTOM_BUTTON:
					ispaysuccess = true;
					new Thread(new Runnable()
					{
						public void run()
						{
							SearchPayOrder();
						}
					}).start();
					break;
				case CUSTOM_BUTTON_EXIT:
					// Falls through to default, which only breaks.
					exit();
				default:
					break;
			}
		}
	};
	private String errorInfo="";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers this activity in the application's static exit lists for pay and recharge.
		setPageNo("zfbyxp01");
		HuanPay2Application.exitPayActivityList.add(this);
		HuanPay2Application.exitRechargeActivityList.add(this);
		initPay();
	}

	/**
	 * Opens the payment-channel screen; ORDER_FAIL leads here.
	 */
	protected void initchanneling()
	{
		Intent intent = new Intent(this, PayChannelingActivity.class);
		startActivity(intent);
	}

	/**
	 * Hides the pay and fail layouts. From a pay flow with no rechargeInfo it shows local success.
	 * With rechargeInfo it finishes, calls the remote callback stored under payTag in the pay or
	 * recharge list, and opens the recharge-give success screen. Otherwise it starts the balance
	 * init.
	 */
	protected void payOrRechargeSuccess()
	{
		findViewById(R.id.alipay_layout_pay).setVisibility(View.GONE);
		findViewById(R.id.alipay_layout_fail).setVisibility(View.GONE);
		// 判断是充值还是支付，支付则直接返回，充值则返回成功，并调商户接口
		if(isfrompay)
		{
			if(null == HuanPay2Application.rechargeInfo || "".equals(HuanPay2Application.rechargeInfo))
			{
				pay_success.setText("支付成功！");
				initSuccess(true);
			}
			else
			{
				// 关闭支付Activity，调商户回调接口
				finish();
				try
				{
					if("pay".equals(HuanPay2Application.payorRecharge))
					{
						MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
					}
					else
					{
						MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success,
								"success");
					}
				}
				catch(RemoteException e)
				{
					e.printStackTrace();
				}
				Intent intent = new Intent(this, RechargeGiveSuccessActivity.class);
				startActivity(intent);
			}
		}
		else
		{
			// initData makes a blocking network call, so it runs off the main thread.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					initData();
				}
			}).start();
		}
	}

	/**
	 * Sends SHOW_WAIT_DIALOG first, so the spinner is up during the blocking call; the next
	 * message dismisses it. A null result gives NETWORK_ERROR, isSuccess gives HUAN_AMOUNT_SMALL,
	 * respResult "orderCompleted" gives HUAN_PAY_SUCCESS, and anything else gives
	 * INIT_HUANPAY_FAIL.
	 */
	private void initData()
	{
		mHandler.sendEmptyMessage(SHOW_WAIT_DIALOG);
		ConnectFactory connectFactory = ConnectFactory.getInstance();
		parameter = "orderNo=" + HuanPay2Application.mInitPayResult.orderNo;
		initHuanPayResult = connectFactory.initHuanPay(parameter);
		// Stored even when null, so readers of the application field must check it.
		HuanPay2Application.mInitHuanPayResult = initHuanPayResult;
		if(null == initHuanPayResult)
		{
			errorInfo = getString(R.string.network_error);
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			return;
		}
		HuanPay2Application.accountBalance = initHuanPayResult.accountBalance;
		// Set before any message is sent, so the handler's failure cases read the server's text.
		errorInfo = initHuanPayResult.errorInfo;
		if(initHuanPayResult.isSuccess)
		{
			mHandler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
		}
		else if("orderCompleted".equals(initHuanPayResult.respResult))
		{
			// 余额充足
			mHandler.sendEmptyMessage(HUAN_PAY_SUCCESS);
			return;
		}
		else
		{
			mHandler.sendEmptyMessage(INIT_HUANPAY_FAIL);
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, initPay's getIntent would still return the first launch intent and
		// its old extras.
		setIntent(intent);
		setPageNo("zfbyxp01");
		initPay();
	}
	
	/**
	 * setContentView inflates a fresh layout on each call, so every view field is looked up again;
	 * it runs from onCreate and onNewIntent.
	 */
	private void initPay(){
		setContentView(R.layout.alipay);
		ver_code = (TextView)findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		String payParameter;
		isfrompay = getIntent().getBooleanExtra("isfrompay", false);
		isChanneLing = getIntent().getBooleanExtra("isChanneLing", false);
		if(!isChanneLing)
		{
			payParameter = getIntent().getStringExtra("payParameter");
			// Sets payOrderNo, totalPrice and payUserInfo, which the title, image fetch and
			// queries below depend on.
			parseParameter(payParameter);
			findViewById(R.id.alipay_layout_pay).setVisibility(View.VISIBLE);
			findViewById(R.id.alipay_layout_fail).setVisibility(View.GONE);
			findViewById(R.id.alipay_layout_success).setVisibility(View.GONE);
			if(HuanPay2Application.isRechargeClick)
			{
				((TextView)findViewById(R.id.app_name)).setText("充值金额：");
				((TextView)findViewById(R.id.textView_app_name)).setText(HuanPay2Application.rechargeAmount + "欢币");
			}
			else
			{
				((TextView)findViewById(R.id.app_name)).setText("商品名称：");
				((TextView)findViewById(R.id.textView_app_name)).setText("" + HuanPay2Application.productName);
			}
			((TextView)findViewById(R.id.alipay_totalprice)).setText(getResources().getString(R.string.pay_amount, totalPrice));
			pay_success = (TextView)findViewById(R.id.pay_success);
			
			
			LinearLayout button_frequency =(LinearLayout) findViewById(R.id.button_frequency);
			button_frequency.removeAllViews();
			// Both buttons start hidden; the message sent at the end of the poll loop decides
			// which one appears.
			customButton__frequency = new CustomButton(this,mHandler,"刷新", HuanPay2Application.button_width, HuanPay2Application.button_height - 13, 26, HuanPay2Application.density);
			customButton__frequency.setTag(CUSTOM_BUTTON_FREQUENCY);
			button_frequency.addView(customButton__frequency);
			customButton__frequency.setVisibility(View.GONE);
			
			LinearLayout button_hit_finish =(LinearLayout) findViewById(R.id.button_hit_finish);
			button_hit_finish.removeAllViews();
			customButton__finish_pay = new CustomButton(this,mHandler,"完成支付", HuanPay2Application.button_width, HuanPay2Application.button_height - 13, 26, HuanPay2Application.density);
			customButton__finish_pay.setTag(CUSTOM_BUTTON);
			button_hit_finish.addView(customButton__finish_pay);
			customButton__finish_pay.setVisibility(View.GONE);
			/**
			 * 显示二维码图片
			 */
			imageView = (ImageView)findViewById(R.id.alipay_image);
			// Fetches QR bytes for payUserInfo off the main thread; a null download or an
			// undecodable byte array both give GOT_IMAGE_ERROR.
			new Thread(new Runnable()
			{
	
				public void run()
				{
					byte[] b = ConnectFactory.getImage(payUserInfo);
					if(null == b)
					{
						mHandler.sendEmptyMessage(GOT_IMAGE_ERROR);
					}
					else
					{
						image = BitmapFactory.decodeByteArray(b, 0, b.length);
						if(null == image)
						{
							mHandler.sendEmptyMessage(GOT_IMAGE_ERROR);
						}
						else
						{
							mHandler.sendEmptyMessage(GOT_IMAGE);
						}
					}
				}
			}).start();
			// The dialog and polling start without waiting for the image.
			showFirstDialog();
			loopSearchStatus();
		}
		else
		{
			// Channel path: no QR code; the success layout shows the amount from the payAmount
			// extra.
			String payAmount = getIntent().getStringExtra("payAmount");
			findViewById(R.id.alipay_layout_pay).setVisibility(View.GONE);
			findViewById(R.id.alipay_layout_fail).setVisibility(View.GONE);
			findViewById(R.id.alipay_layout_success).setVisibility(View.VISIBLE);
			if(HuanPay2Application.isRechargeClick)
			{
				((TextView)findViewById(R.id.app_name)).setText("充值金额：");
				((TextView)findViewById(R.id.textView_app_name)).setText(HuanPay2Application.rechargeAmount + "欢币");
			}
			else
			{
				((TextView)findViewById(R.id.app_name)).setText("商品名称：");
				((TextView)findViewById(R.id.textView_app_name)).setText("" + HuanPay2Application.productName);
			}
			((TextView)findViewById(R.id.alipay_totalprice)).setText(getResources().getString(R.string.pay_amount, payAmount));
			pay_success = (TextView)findViewById(R.id.pay_success);
			payOrRechargeSuccess();
		}
	}

	/**
	 * Shown only until the stored isShownAlipay flag is true, which the I-see handler writes when
	 * the box is ticked.
	 */
	private void showFirstDialog()
	{
		boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownAlipay", false);
		if(!isShownDialog)
		{
			// Stores this activity in a static field of the application class.
			HuanPay2Application.appContext = this;
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
			dialog.setContentView(R.layout.show_first_alipay_dialog);
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();
			// Plain assignment replaces every existing window flag with keep-screen-on; the dim
			// flag is added afterwards.
			wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wl.alpha = 0.95f;
			window.setAttributes(wl);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
			checkBox = (CheckBox)window.findViewById(R.id.checkBox);
			
			LinearLayout linearLayoutCustomButtonISee = (LinearLayout)window.findViewById(R.id.button);
			customButtonISee = new CustomButton(this,mHandler,"我知道了", HuanPay2Application.button_width, HuanPay2Application.button_height, 30, HuanPay2Application.density);
			customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);
			linearLayoutCustomButtonISee.addView(customButtonISee);
			customButtonISee.setSelected(true);
			customButtonISee.setFocusable(true);
			customButtonISee.requestFocus();

			
			// Back cancels the dialog and also finishes the activity. Right and left move focus by
			// hand between the button and the checkbox, and keep the button's selected state in
			// sync.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					tv.huan.sdk.pay2.Log.e("Alipay", "Dialog onKey");
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
					{
						dialog.cancel();
						finish();
						tv.huan.sdk.pay2.Log.e("Alipay", "Dialog KEYCODE_BACK  ACTION_DOWN");
						return true;
					}
					else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
					{
						if(customButtonISee.hasFocus())
						{
							customButtonISee.setSelected(false);
							checkBox.setFocusable(true);
							checkBox.requestFocus();
							return true;
						}
					}
					else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
					{
						if(checkBox.hasFocus())
						{
							customButtonISee.setSelected(true);
							customButtonISee.setFocusable(true);
							customButtonISee.requestFocus();
							return true;
						}

					}
					// Other keys go to default dialog handling.
					return false;
				}
			});
		}
	}

	/**
	 * 解析url中的参数
	 * 
	 * @param payParameter
	 */
	private void parseParameter(String payParameter)
	{
		tv.huan.sdk.pay2.Log.print(payParameter);
		// payParameter must be non-null. Pairs split on "=" into fewer than two parts are skipped,
		// and any text after a second "=" is lost. Example:
		// "payOrderNo=12&payAmount=9.90&payUserInfo=" gives payOrderNo "12" and totalPrice "9.90".
		// payUserInfo is untouched because split drops the trailing empty piece.
		String[] parameters = payParameter.split("&");
		for(String s : parameters)
		{
			String[] value = s.split("=");
			if(value.length < 2)
			{
				continue;
			}
			if(value[0].equals("payOrderNo"))
			{
				payOrderNo = value[1];
			}
			else if(value[0].equals("payAmount"))
			{
				totalPrice = value[1];
			}
			else if(value[0].equals("payUserInfo"))
			{
				if(value[1].equals(""))
				{
					continue;
				}
				// The one-argument decode uses the platform default charset.
				payUserInfo = URLDecoder.decode(value[1]);
				tv.huan.sdk.pay2.Log.print("payUserInfo-->" + payUserInfo);
			}
		}
	}

	/***
	 * 支付成功界面
	 */
	private void initSuccess(final boolean ismall)
	{
		// 记录近期付款成功的方式
		SharedPreferences sp = getSharedPreferences("HuanPay_Shared", MODE_PRIVATE);
		sp.getString("Recent_SuccessType_Key", "00");
		sp.edit().putString("Recent_SuccessType_Key", "06").commit();
		findViewById(R.id.alipay_layout_success).setVisibility(View.VISIBLE);
		// When true, sends tracking and adds a focused return button tagged CUSTOM_BUTTON_EXIT;
		// when false, the button row is hidden.
		if(ismall)
		{
			UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "06-01", null,
					UserAcionManager.getFormatCurrentTime(enterTime), null, "1");
			exit = (LinearLayout)findViewById(R.id.exit_user_button);
			exit.setVisibility(View.VISIBLE);
			
			CustomButton customButton = new CustomButton(this,mHandler,"返回商户", HuanPay2Application.button_width, HuanPay2Application.button_height, 26, HuanPay2Application.density);
			customButton.setTag(CUSTOM_BUTTON_EXIT);
			exit.addView(customButton);
			customButton.setSelected(true);
			customButton.setFocusable(true);
			customButton.requestFocus();
		}
		else
		{
			findViewById(R.id.exit_user_button).setVisibility(View.GONE);
		}
		final TextView second = (TextView)findViewById(R.id.alipay_success_second);
		// When ismall is false, counts 3, 2, 1, 0 with a 1 s sleep after each, about 4 s, then
		// opens the recharge screen. When true, it calls the remote success callback at once.
		new Thread(new Runnable()
		{
			public void run()
			{
				if(!ismall)
				{
					for(int i = 3; i >= 0; i--)
					{
						final int j = i;
						try
						{
							// Posted to the main thread because the TextView must be updated
							// there; j is a final copy of the loop counter.
							mHandler.post(new Runnable()
							{

								public void run()
								{
									StringBuffer sb = new StringBuffer();
									sb.append("系统将在");
									sb.append("<font color=#80171b size=100> " + j + " </font>");
									if(ismall)
										sb.append("秒后返回请求页面");
									else
										sb.append("秒后跳转到充值界面");
									second.setText(Html.fromHtml(sb.toString()));
								}
							});
							Thread.sleep(1000);
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				if(!ismall)
				{
					mHandler.sendEmptyMessage(HUAN_RECHARGE_ACT);
				}
				else
				{
					try
					{
						if("pay".equals(HuanPay2Application.payorRecharge))
						{
							MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
						}
						else
						{
							MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success,
									"success");
						}
					}
					catch(RemoteException e1)
					{
						e1.printStackTrace();
					}
				}
				PayChannelNotify mPayChannelNotify = new PayChannelNotify();
				mPayChannelNotify.payOrderNo = payOrderNo;
				mPayChannelNotify.errorInfo = errorInfo;
			}
		}).start();
	}

	/** 按键监听 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{	
			UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "06-01", "0",
					UserAcionManager.getFormatCurrentTime(enterTime), null, null);
			if(findViewById(R.id.alipay_layout_fail).isShown() || findViewById(R.id.alipay_layout_success).isShown())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true when polling should stop and false to continue. A null result or isSuccess
	 * false gives NETWORK_ERROR. An empty channel message maps status "01" and "03" to the failure
	 * screen with payOrderErrorInfo and "02" to ORDER_SUCCESS; any other status keeps polling. A
	 * non-empty channel message always continues.
	 */
	private boolean SearchPayOrder()
	{
		boolean res = false;
		StringBuffer parameter = null;
		try
		{
			// The buffer exists before urlEncoder can throw, so parameter is non-null when used
			// below.
			parameter = new StringBuffer();
			parameter.append("payOrderNo=" + urlEncoder(payOrderNo));
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		mSearchPayOrderResult = ConnectFactory.getInstance().searchPayOrder(parameter.toString());
		if(null == mSearchPayOrderResult)
		{
			// A placeholder result, so later readers of mSearchPayOrderResult see an object with
			// the error text.
			mSearchPayOrderResult = new SearchPayOrderResult();
			mSearchPayOrderResult.errorInfo = getString(R.string.network_error);
			errorInfo = mSearchPayOrderResult.errorInfo;
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			res = true;
		}
		else
		{
			errorInfo = mSearchPayOrderResult.errorInfo;
			if(mSearchPayOrderResult.isSuccess)
			{
				if(null == mSearchPayOrderResult.payChannelMsg || "".equals(mSearchPayOrderResult.payChannelMsg))
				{
					// 判断状态
					if(mSearchPayOrderResult.payOrderStatus.equals("01"))
					{
						errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
						res = true;
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
					else if(mSearchPayOrderResult.payOrderStatus.equals("02"))
					{
						mHandler.sendEmptyMessage(ORDER_SUCCESS);
						res = true;
					}
					else if(mSearchPayOrderResult.payOrderStatus.equals("03"))
					{
						errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
						mHandler.sendEmptyMessage(NETWORK_ERROR);
						res = true;
					}
					else
					{
						res = false;
					}
				}
				else
				{
					// A query started by the complete-payment button shows a toast instead of
					// switching the image.
					if (ispaysuccess){
						errorInfo = "请在手机上先完成支付！";
						mHandler.sendEmptyMessage(ALIPAY_TOAST_PAY);
						ispaysuccess = false;
					}else{
						if (mSearchPayOrderResult.payChannelMsg.equals("WAIT_BUYER_PAY")){
							tv.huan.sdk.pay2.Log.e(TAG,"查询结束，用户已扫描二维码");
							mHandler.sendEmptyMessage(USER_PAY_FAIL);
						}else{
							tv.huan.sdk.pay2.Log.e(TAG,"查询结束，用户未扫描二维码");
						}
					}
					res = false;
				}
			}
			else
			{
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				res = true;
			}
		}
		return res;
	}


	/**
	 * 循环查询订单支付状态
	 */
	private void loopSearchStatus()
	{
		tv.huan.sdk.pay2.Log.e(TAG,"每五秒查询一次绑定状态，查询3分钟");
		 Thread threadLoop = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < SEARCH_TIME; i++)
				{
					// isLoopSearch is set in onStop and cleared in onStart, so polling stops once
					// the screen is hidden; it is checked before each sleep, so one more query can
					// still run after onStop. isLoopStopped lets onStart start polling again.
					if (isLoopSearch)
					{
						tv.huan.sdk.pay2.Log.e(TAG,"退出循环查询状态");
						isLoopStopped = true;
						return;
					}
					try
					{
						tv.huan.sdk.pay2.Log.e(TAG,"查询状态查询次数：--->" + i);
						Thread.sleep(SEARCH_FREQUENCY);
						if (SearchPayOrder())
						{
							tv.huan.sdk.pay2.Log.e(TAG,"查询状态完成查询：--->" + i);
							return ;
						}
					}
					catch (Exception e)
					{
						tv.huan.sdk.pay2.Log.e(TAG,"错误");
					}
				}
				// Reached only after all passes returned false; mSearchPayOrderResult is set by
				// every SearchPayOrder call, so it is non-null here unless every pass threw before
				// assignment. payChannelMsg may be null or empty when the user has not scanned.
				if ("WAIT_BUYER_PAY".equals(mSearchPayOrderResult.payChannelMsg)){
					tv.huan.sdk.pay2.Log.e(TAG,"查询结束，用户已扫描二维码");
					mHandler.sendEmptyMessage(USER_FINISH_SCANNING);
				}else{
					tv.huan.sdk.pay2.Log.e(TAG,"查询结束，用户未扫描二维码");
					mHandler.sendEmptyMessage(DISPLAY_CUSTOM_BUTTON_FREQUENCY);
				}
			}
		});
		 threadLoop.start();
	}
	
	/**
	 * Null becomes an empty string; otherwise UTF-8 form encoding, e.g. "a b&c" becomes "a+b%26c".
	 */
	private String urlEncoder(String str) throws UnsupportedEncodingException
	{
		return str == null ? "" : URLEncoder.encode(str, "UTF-8");
	}

	private void showWaitDialog()
	{
		// Created lazily; dismissWaitDialog clears the field, so each show gets a fresh dialog.
		if(null == waitDialog)
		{
			waitDialog = new MyProgressDialog(this);
			waitDialog.setIndeterminate(true);
		}
		waitDialog.show();
	}

	private void dismissWaitDialog()
	{
		if(null != waitDialog)
		{
			if(waitDialog.isShowing())
				waitDialog.dismiss();
		}
		waitDialog = null;
	}

	/**
	 * Sends failure tracking and opens the fail screen. INIT_HUANPAY_FAIL and NETWORK_ERROR, the
	 * only tags passed here, set canback "false"; any other tag would set "true".
	 */
	private void initViewPayFail(int tag, String info) throws RemoteException
	{
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "06-01", null,
				UserAcionManager.getFormatCurrentTime(enterTime), null, "0");
		tv.huan.sdk.pay2.Log.print("initViewPayFail");
		Intent intent = new Intent(this, PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		switch(tag)
		{
			case INIT_HUANPAY_FAIL://initHuaning
			case NETWORK_ERROR://search
				intent.putExtra("canback", "false");
				break;
			default:
				intent.putExtra("canback", "true");
				break;
		}
		startActivity(intent);
	}

	/**
	 * Clears the stop flag so a still-running loop keeps going, and restarts polling only if a
	 * loop exited while hidden.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		isLoopSearch = false;
		alipayInstance = this;
		if (isLoopStopped)
		{
			isLoopStopped = false;
			loopSearchStatus();
		}
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "06-01", null,
				UserAcionManager.getFormatCurrentTime(enterTime), null, null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Recycles the QR bitmap unless it is already recycled.
		if(null != image && (!image.isRecycled()))
		{
			image.recycle();
			System.gc();
		}
	}

	/**
	 * Setting isLoopSearch makes the poll loop exit at its next check; clearing the instance mutes
	 * mHandler.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		isLoopSearch = true;
		alipayInstance = null;
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "06-01", null, null,
				UserAcionManager.getFormatCurrentTime(invisibleTime), null);
	}

	/**
	 * Non-cancelable wait dialog. One thread counts 5 down to 0, about one message per second,
	 * with msg.what carrying the seconds left. Another thread waits 1 s, then makes up to
	 * SEARCH_COUNT (3) queries 2 s apart.
	 */
	private class AlipayWait extends AlertDialog
	{
		private TextView text;
		/**
		 * Created on the thread that builds the dialog; it turns the count in msg.what into the
		 * styled countdown text.
		 */
		private Handler mAlipayWaitHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("交易正在处理中，请耐心等待... &nbsp;&nbsp;还剩<font color=#fc9908 size=100> " + msg.what + " </font>");
				sb.append("秒");
				text.setText(Html.fromHtml(sb.toString()));
			}
		};

		protected AlipayWait(Context context)
		{
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.alipay_wait);
			setCancelable(false);
			text = (TextView)findViewById(R.id.alipay_wait_text);
			new Thread(new Runnable()
			{

				public void run()
				{
					for(int i = 5; i >= 0; i--)
					{
						mAlipayWaitHandler.sendEmptyMessage(i);
						try
						{
							Thread.sleep(1000);
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}).start();
			// 查询次数循环,会有延迟。
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					for(int j = 0; j < SEARCH_COUNT; j++)
					{
						// A stopping result closes the dialog; the handler has already received
						// the outcome message.
						if(SearchPayOrder())
						{
							AlipayWait.this.dismiss();
							return;
						}
						try
						{
							Thread.sleep(2000);
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					// None of the 3 queries reached a final state, so the channel screen opens.
					mHandler.sendEmptyMessage(ORDER_FAIL);
					AlipayWait.this.dismiss();
				}
			}).start();
		}
	}
}
