/*
 * Starts a payment: it checks the screen size, reads the merchant's "parameter" and "tag" extras,
 * builds the PayInfo, and fills in device identity when no user is supplied. It also publishes
 * these values into HuanPay2Application statics. A worker thread checks for an SDK update, then
 * initPay signs and URL-encodes the order and posts it through ConnectFactory. The outcome goes
 * back to the main thread as a message code on mHandler. Failures open PayFailActivity; success
 * opens ChannelMainActivity after a short delay. The static initMainActivity gates the handler:
 * messages are dropped once the screen has stopped or has already shown a failure.
 */
package tv.huan.sdk.pay2.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.AppUtil;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.PayInfo;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.DeviceInfo;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.AppDownloadInfo;
import tv.huan.sdk.pay2.update.UpdateCallback;
import tv.huan.sdk.pay2.update.UpdateManager;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * <p>
 * Title: InitMainActivity.java
 * </p>
 * <p>
 * Description:新摇控sdk初始化页面,判断初始化是否成功
 * </p>
 * 
 */
public class InitMainActivity extends UserActionBaseActivity {
	/**
	 * Message codes that worker threads post to mHandler; NETWORK_TIME_OUT gets the same failure
	 * screen as NETWORK_ERROR, and INIT_ORDER_SUCCESS_TIME (0) is the delayed message sent after a
	 * successful order.
	 */
	private final int INIT_ORDER_FAIL=1;// 接口调用失败(用户回调接口)
	private final int INIT_ORDER_SUCCESS=2;// 接口调用成功(初始化订单样式)
	private final int NETWORK_ERROR=16;// 网络异常
	public final int NETWORK_TIME_OUT=17;// 网络超时
	protected static final int INIT_ORDER_SUCCESS_TIME=0;// 初始化订单页面倒计时
	
	/**
	 * Set in onStart and cleared in onStop and initViewPayFail; while it is null, mHandler ignores
	 * every message.
	 */
	public static InitMainActivity initMainActivity;
	
	// 传递参数
	private Intent mIntent;
	
	// dex传递参数
	private String payParameter;

	// sdk内部签名参数
	private String publicKey;
	private String privateKey;
	private String appPayKey;
	
	
	/**
	 * Written by the initPay worker thread before it posts a message, then read on the main thread
	 * by mHandler.
	 */
	protected InitPayResult mInitPayResult;//初始化订单post接口返回结果
	protected String errorInfo;
	
	private PayInfo mPayInfo;//封装sdk请求支付订单信息
	private DeviceInfo mDeviceInfo;//商户收银设备信息（唯一标记用户）
	
	// 子线程传递数据到主线程
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (initMainActivity == null){
					return;
				}
				switch (msg.what) {
				case INIT_ORDER_FAIL:// 接口失败
					initViewPayFail(INIT_ORDER_FAIL, errorInfo);
					break;
				case NETWORK_ERROR:// 网络异常
				case NETWORK_TIME_OUT:// 网络超时
					initViewPayFail(NETWORK_ERROR, "网络异常，请稍候再试");
					break;
				case INIT_ORDER_SUCCESS:// 订单处理成功

					// The order number and balance are published to the shared statics at once,
					// before the delay, so later screens can read them.
					HuanPay2Application.orderNo = mInitPayResult.orderNo;
					HuanPay2Application.accountBalance = mInitPayResult.accountBalance;
					
					Thread buttonDisplayThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// The counter starts at 1 and the loop runs while it is >= 0, so it
							// makes two passes of 1000 ms (1 -> 0, 0 -> -1): about 2 seconds
							// before the confirm screen opens.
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
							msg.what = INIT_ORDER_SUCCESS_TIME;
							mHandler.sendMessage(msg);
						}
					});
					buttonDisplayThread.start();
					break;
				case INIT_ORDER_SUCCESS_TIME:// 倒计时计时
					initViewPayOrderConfirm();
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_init_main);
		
		HuanPay2Application.context = this;
		
		// Joining exitPayActivityList lets the exit handlers of later screens, such as
		// PayFailActivity, finish this screen as well.
		HuanPay2Application.activeActivityList.add(this);
		HuanPay2Application.exitPayActivityList.add(this);
		
		// 版本号
		HuanPay2Application.ver_code = "版本号:"+ AppUtil.getVer_code(this);
		
		HuanPay2Application.density = AppUtil.displayInfor(this);
		
		isShowWHDialog();
		
		// 收集支付页面开启时间
		UserAcionManager.getInstance().sendPaymentstatusAction(UserAcionManager.getFormatCurrentTime(), null);

	}
	
	private void isShowWHDialog(){
		/**
		 * 检测机器尺寸
		 */
		if ((AppUtil.displayInforW(this) == 1280.0f && AppUtil
				.displayInforH(this) == 720.0f)
				|| (AppUtil.displayInforW(this) == 1920.0f && AppUtil
						.displayInforH(this) == 1080.0f)) {// 仅支持1280x720和1920x1080

			// Must run before init, because initData parses the payParameter read here.
			initDatas();//初始化dex传递参数;
			init();//初始化
			
		} else {// 机器不匹配，退出浮层
			exitWH();
		}
	}
	
	@Override
	public void onStart() {
		Log.print("InitMainActivity-->onStart");
		
		super.onStart();
		
		initMainActivity = this;
	}
	
	@Override
	protected void onStop() {
		Log.print("InitMainActivity-->onStop");
		
		// Clearing the static means an init result that arrives after the screen has stopped opens
		// neither the failure screen nor the confirm screen.
		initMainActivity = null;
		boolean isdestry = (InitMainActivity.initMainActivity == null);
		Log.print("isdestry --> " + isdestry);
		Log.print("InitMainActivity.initMainActivity == null --> " + (InitMainActivity.initMainActivity == null));
		Log.print("InitMainActivity.initMainActivity --> " + InitMainActivity.initMainActivity);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * 每次启动支付页面做的操作
	 */
	private void init() {
		// Runs on the main thread before the worker starts, so mPayInfo and mDeviceInfo are
		// already filled when isUpdate and initPay read them.
		initData();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = isUpdate();
				if (!isUpdate) {
					initPay();
				}
			}
		}).start();
	}
	
	/**
	 * 争对每次启动支付页面的数据初始化
	 */
	private void initData() {
		
		mPayInfo = HuanPayTools.parsePayInfo(payParameter);
		
		HuanPay2Application.appPayKey = mPayInfo.appPayKey;
		
		mDeviceInfo = DeviceInfo.getInstance(this);
		
		// An empty validateType means the merchant gave no user, so the device identity is used:
		// accountID becomes huanID and validateParam becomes "huanID|token".
		if(mPayInfo.validateType.equals(""))
		{//商户无用户信息，取device
			mPayInfo.termUnitNo = mDeviceInfo.termUnitNo;
			mPayInfo.termUnitParam = mDeviceInfo.termUnitParam;
			
			mPayInfo.accountID = mDeviceInfo.huanID;
			mPayInfo.validateParam = mDeviceInfo.huanID + "|" + mDeviceInfo.token;
		}
		
		// userId is huanID when validateType is empty and accountID when it is "UA00"; otherwise
		// the two are joined, e.g. "XY" and "123" give "XY123".
		if(mPayInfo.validateType.equals(""))
		{//商户无用户信息，取device
			HuanPay2Application.userId = mDeviceInfo.huanID;
		}
		else
		{
			if (InitMainActivity.this.mPayInfo.validateType.equals("UA00")){
				HuanPay2Application.userId = mPayInfo.accountID;
			} else {
				HuanPay2Application.userId = mPayInfo.validateType + mPayInfo.accountID;
			}
		}
		
		// 用户当前选择支付方式类型
		HuanPay2Application.validateType = mPayInfo.validateType;
		
		// 当前用户账户ID
		HuanPay2Application.accountID = mPayInfo.accountID;
		
		// 当前时间戳
		mPayInfo.date = HuanPayTools.getCurrentTime();
		
		// 填充完整支付信息
		HuanPay2Application.mPayInfo = mPayInfo;
	}
	
	/**
	 * 从dex获取参数
	 */
	private void initDatas() {
		
		mIntent = getIntent();
		payParameter = mIntent.getStringExtra("parameter");
		
		HuanPay2Application.payTag = mIntent.getStringExtra("tag");
	}
	
	/**
	 * 判断是是否更新，是则提示
	 * @return 是：true  否：false
	 */
	private boolean isUpdate() {
		// A null result counts as no update, and the caller goes on to initPay. When isUpdate is
		// true, the dialog's goon starts initPay and cancel finishes the screen. Returning true
		// stops the caller from also calling initPay.
		UpdateManager updateManager = new UpdateManager(this,mHandler,"tv.huan.sdk.pay2","HuanPay2.apk");
		AppDownloadInfo downloadInfo = updateManager.isShowUpdateDialog();
		if(downloadInfo == null){
			return false;
		}
		if (downloadInfo.isUpdate) {
			
			updateManager.showUpdatedAlert(downloadInfo, new UpdateCallback() {
				
				@Override
				public void goon() {
					initPay();
				}
				
				@Override
				public void cancel() {
					finish();
				}});
		}
		return downloadInfo.isUpdate;
	}
	
	/**
	 * 初始化支付
	 */
	private void initPay(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					// Signing happens before the string is built, so any fields it sets on
					// mPayInfo are part of the encoded parameters.
					SignFactory.getInstance().signInitPay(mPayInfo);
					
					parameter = new StringBuffer();
					parameter.append("appSerialNo=" + urlEncoder(mPayInfo.appSerialNo));
					parameter.append("&validateType=" + urlEncoder(mPayInfo.validateType));
					parameter.append("&huanID=" + urlEncoder(mPayInfo.huanID));
					parameter.append("&token=" + urlEncoder(mPayInfo.token));
					parameter.append("&accountID=" + urlEncoder(mPayInfo.accountID));
					parameter.append("&validateParam=" + urlEncoder(mPayInfo.validateParam));
					parameter.append("&termUnitNo=" + urlEncoder(mPayInfo.termUnitNo));
					parameter.append("&termUnitParam=" + urlEncoder(mPayInfo.termUnitParam));
					parameter.append("&appPayKey=" + urlEncoder(mPayInfo.appPayKey));
					parameter.append("&productName=" + urlEncoder(mPayInfo.productName));
					parameter.append("&productCount=" + urlEncoder(mPayInfo.productCount));
					parameter.append("&productDescribe=" + urlEncoder(mPayInfo.productDescribe));
					parameter.append("&productPrice=" + urlEncoder(mPayInfo.productPrice));
					parameter.append("&orderType=" + urlEncoder(mPayInfo.orderType));
					parameter.append("&paymentType=" + urlEncoder(mPayInfo.paymentType));
					parameter.append("&date=" + urlEncoder(mPayInfo.date));
					parameter.append("&productDetailURL=" + urlEncoder(mPayInfo.productDetailURL));
					parameter.append("&noticeUrl=" + urlEncoder(mPayInfo.noticeUrl));
					// noticeType is always the literal "http", whatever the PayInfo holds.
					parameter.append("&noticeType=" + urlEncoder("http"));
					parameter.append("&extension=" + urlEncoder(mPayInfo.extension));
					parameter.append("&signType=" + urlEncoder(mPayInfo.signType));
					parameter.append("&sign=" + urlEncoder(mPayInfo.sign));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// 参数含token等凭证，不写入日志
				Log.print("initPay--->");
				
				// Blocking network call, which is why it runs on this worker thread.
				mInitPayResult = ConnectFactory.getInstance().initPay(parameter.toString());
				
				// Three outcomes: null means a service or network error; signSuccess false means
				// the signature check failed; otherwise the server's errorInfo is kept and
				// isSuccess picks success or failure.
				if (mInitPayResult == null) {
					// 服务异常
					errorInfo = getString(R.string.network_error);
					
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					
					if (mInitPayResult.signSuccess == false) {
						// 确认支付时做防拦截验证
						errorInfo = getString(R.string.confirm_sign_fail);
						
						mHandler.sendEmptyMessage(INIT_ORDER_FAIL);
					} else {
						
						errorInfo = mInitPayResult.errorInfo;
						
						if (mInitPayResult.isSuccess){
							mHandler.sendEmptyMessage(INIT_ORDER_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(INIT_ORDER_FAIL);
						}
						
					}
				}
			}
		}).start();
	}
	
	private String urlEncoder(String str) throws UnsupportedEncodingException{
		// A null field is sent as an empty value, e.g. "&extension=", rather than the text "null";
		// UTF-8 form encoding turns spaces into "+".
		if(str==null){str="";}
		return URLEncoder.encode(str, "UTF-8");
	}

	/**
	 * 失败页面
	 * @param tag  接口调用失败
	 * @throws RemoteException
	 */
	private void initViewPayFail(int tag,String info) throws RemoteException {
		Log.print("initViewPayFail");
		
		// Cleared before the failure screen opens, so later messages from this attempt are
		// ignored.
		InitMainActivity.initMainActivity = null;
		Intent intent = new Intent(this, PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		
		// Both callers in mHandler pass INIT_ORDER_FAIL or NETWORK_ERROR, so canback is "false"
		// for them; "true" is only used for any other tag.
		switch (tag) {
		case INIT_ORDER_FAIL:
		case NETWORK_ERROR:
			intent.putExtra("canback", "false");
			break;
			
			default: 
				intent.putExtra("canback", "true");
		}
		startActivity(intent);
	}
	
	/**
	 * 初始化订单成功 样式，进入渠道选择页面等待商户确认金额
	 */
	private void initViewPayOrderConfirm() {
		HuanPay2Application.isNewAccount = this.mInitPayResult.isNewAccount;
		Log.print("initViewPaySuccess");
		Intent intent = new Intent(InitMainActivity.this,
				ChannelMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The result is both stored statically and passed as an extra, so ChannelMainActivity can
		// read it either way.
		HuanPay2Application.mInitPayResult = mInitPayResult;
		intent.putExtra("InitPayResult", mInitPayResult);
		intent.putExtra("productName", mPayInfo.productName);
		intent.putExtra("huanID", mDeviceInfo.huanID);
		intent.putExtra("validateType", mPayInfo.validateType);
		intent.putExtra("accountID", mPayInfo.accountID);
		startActivity(intent);
		// Finishing after startActivity removes this screen from the back stack; Back from the
		// channel screen will not return here.
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		// Back is consumed, and createExitApp is shown instead of closing the screen.
		case KeyEvent.KEYCODE_BACK:
			// 按返回键时退出对话框
			createExitApp();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
