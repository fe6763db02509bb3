/*
 * Shows the recharge amount and user ID, then lays out the usable payment channel codes as a paged
 * grid of at most six per page in three columns. The codes come from shared application state:
 * payChannelsChoose first drops those whose amount limits the order fails, and rechargeChannelShow
 * then keeps only a fixed set of known codes. A grid pick reaches mHandler as message 1000,
 * channels_select sets mRecharge.payChannel and calls recharge, which signs and sends the request
 * on a worker thread. The worker leaves its result, errorInfo and parameterInit in fields and
 * posts a message code, and the handler on the main thread then opens the matching channel
 * activity, the failure page or a prompt. The ViewPager's scroller is swapped by reflection so
 * each page turn takes 200 ms.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Scroller;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.adapter.MyViewPagerAdapter;
import tv.huan.sdk.pay2.been.GetPayChannelResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.IsSetPwdResult;
import tv.huan.sdk.pay2.been.Recharge;
import tv.huan.sdk.pay2.been.RechargeResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * 充值方式
 */
public class RechargeChannelActivity extends UserActionBaseActivity {

	private final int SHOU_WAITDIALOG = 20; // 显示等待弹窗
	private final int NETWORK_ERROR = 16; // 跳转到失败页面
	/**
	 * Handler codes that recharge posts to open each channel's activity. The values, not the
	 * suffixes, are what travel, so channel 08 is posted as 11, 09 as 12 and 10 as 13, and each
	 * must stay distinct from the other codes in the switch, such as APP_EXIT (10) and 1000.
	 */
	private final int INIT_CHANNEL_05 = 5; // 易联支付
	private final int INIT_CHANNEL_06 = 6; // 支付宝支付
	private final int INIT_CHANNEL_07 = 7; // pp支付
	private final int INIT_CHANNEL_08 = 11; // 支付宝一键支付
	private final int INIT_CHANNEL_09 = 12; // 易宝手机充值卡支付
	private final int INIT_CHANNEL_10 = 13; // GoLive支付
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance.
	 */
	public static RechargeChannelActivity RechargeChannelActivityInstance;
	/**
	 * Written by the recharge worker thread before it posts a message, then read on the main
	 * thread by the channel 10 branch of the handler.
	 */
	protected RechargeResult mRechargeResult;
	private static final int APP_EXIT = 10; // 退出程序请求码
	/**
	 * Kept as a float so that channels.length / APP_PAGE_SIZE keeps its fraction for Math.ceil: 7
	 * channels give 7 / 6.0 = 1.17, which rounds up to 2 pages.
	 */
	private static final float APP_PAGE_SIZE = 6.0f; // 每页最多六个应用
	protected MyProgressDialog waitDialog;
	
	private final int IS_SETPWD_TRUE = 21; // 账号已经设置了密码
	private final int IS_SETPWD_FALSE = 22; // 账号未设置密码
	private final int IS_SETPWD_OTHERS = 23; // 其他返回页面
	
	private String accountID;
	/**
	 * Filtered channel codes in display order; the position carried by message 1000 indexes this
	 * array.
	 */
	private String[] channels;
	private Map<Integer, GridView> map;
	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	LayoutInflater inflater;
	private EditText rechargeEditText;
	/**
	 * Set by a worker thread just before it posts NETWORK_ERROR or IS_SETPWD_OTHERS, so the
	 * handler shows the text that belongs to that message.
	 */
	protected String errorInfo;
	private TextView ver_code;
	private Recharge mRecharge;
	protected GetPayChannelResult mGetPayChannelResult;
	protected IsSetPwdResult mIsSetPwdResult;
	/**
	 * Query string handed to the chosen channel's activity as "payParameter", built in recharge
	 * before the matching INIT_CHANNEL message is posted.
	 */
	protected String parameterInit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_channel_main);

		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);

		HuanPay2Application.activeActivityList.add(this);
		HuanPay2Application.exitRechargeActivityList.add(this);
		RechargeChannelActivityInstance = this;
		// Must run before the adapter is created, because it fills map with the grid pages that
		// MyViewPagerAdapter receives.
		rechargeChannelShow();
		
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		adapter = new MyViewPagerAdapter(this, map);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyListener());
		
		// 通过反射替换ViewPager的Scroller，控制翻页速度
		try {  
			Field mField;  
			mField = ViewPager.class.getDeclaredField("mScroller");  
			mField.setAccessible(true);  
			FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());  
			mField.set(viewPager, mScroller);  
			// 200 ms replaces the scroller's 1500 ms default. If the field lookup or set throws,
			// the empty catch leaves ViewPager with its own scroller and default timing.
			mScroller.setmDuration(200);  
			} catch (Exception e) {}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance that has already replaced the static reference from
		// being cleared.
		if (RechargeChannelActivityInstance == this) {
			RechargeChannelActivityInstance = null;
		}
	}

	/**
	 * 充值页面应用展示
	 */
	@SuppressWarnings("unused")
	protected void rechargeChannelShow() {
		// Reads the channel result, the amount and the user ID from HuanPay2Application, so these
		// must already be set there; paymentType is a '|'-separated list of channel codes.
		mGetPayChannelResult = HuanPay2Application.mGetPayChannelResult;
		Log.e("mGetPayChannelResult === ", HuanPay2Application.mGetPayChannelResult.payAmount);
		mRecharge = HuanPay2Application.mRecharge;
		TextView price = (TextView) findViewById(R.id.app_price);
		TextView user_id = (TextView) findViewById(R.id.user_id);
		price.setText(HuanPay2Application.rechargeAmount + "欢币");
		user_id.setText(HuanPay2Application.userId);
		
		// 刷选支付渠道
		channels = payChannelsChoose(mGetPayChannelResult.paymentType.split("\\|"));
		
		for (String strChannel : channels) {
			System.out.println("channels==1111===="+strChannel);
		}
		
		// 处理集合中多余的支付方式
		List<String> chooseChannelsList = new ArrayList<String>();
		for (String string : channels) {
			chooseChannelsList.add(string);
		}

		// Keeps only 00 and 05 through 10. After a removal, i is stepped back so the element that
		// shifted into slot i is checked next. Example: paymentType "05|06|11" with a
		// rechargeAmount of 0.5 loses 05 in payChannelsChoose and 11 here, which leaves ["06"] and
		// one page.
		for (int i = 0; i < chooseChannelsList.size(); i++) {
			if (!TextUtils.equals("00", chooseChannelsList.get(i))
					&& !TextUtils.equals("05", chooseChannelsList.get(i))
					&& !TextUtils.equals("06", chooseChannelsList.get(i))
					&& !TextUtils.equals("07", chooseChannelsList.get(i))
					&& !TextUtils.equals("08", chooseChannelsList.get(i))
					&& !TextUtils.equals("09", chooseChannelsList.get(i))
					&& !TextUtils.equals("10", chooseChannelsList.get(i))) {
				chooseChannelsList.remove(i);
				i--;
			}
			
		}

		// The order is kept, so grid positions still match the indexes used by channels_select.
		channels = chooseChannelsList.toArray(new String[chooseChannelsList.size()]);
		// 应用应该被分成的页数
		int pageCount = (int) (Math.ceil(channels.length / APP_PAGE_SIZE));
		
		for (String strChannels : channels) {
			System.out.println("channels==222222====" + strChannels);
		}
		
		// Keys are page indexes from 0 to pageCount - 1, used by MyViewPagerAdapter.
		map = new HashMap<Integer, GridView>();

		// Each page gets its own adapter with the full channels array, its page index i and
		// mHandler, so the adapter can work out which codes fall on its page and report a pick.
		for (int i = 0; i < pageCount; i++) {
			// 每一页的GridView
			GridView appPage = new GridView(this);
			// A transparent selector hides the grid's default highlight.
			appPage.setSelector(new ColorDrawable(0));
			appPage.setSelection(0);
			appPage.requestFocus();
			appPage.setFocusable(true);
			// 为每一页传入应用程序信息
			HuanImageAdapter adapter = new HuanImageAdapter(this, channels,
					i, mHandler);
			appPage.setAdapter(adapter);
			appPage.setNumColumns(3);
			// 给选项添加监听
			appPage.setOnItemClickListener(adapter);
			// 装入集合
			map.put(i, appPage);
		}

	}

	/**
	 * Created on the main thread, so worker threads use it to hand results back to the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The "position" value is only meaningful for message 1000; other messages arrive with
			// an empty bundle and read 0.
			int position = msg.getData().getInt("position");
			// Runs for every message, so any wait dialog is closed before the next step. Because
			// it also nulls waitDialog, the SHOU_WAITDIALOG branch always builds a new dialog.
			dismissWaitDialog(); 
			switch (msg.what) {
			// A grid item was chosen; position indexes channels.
			case 1000:
				channels_select(position);
				break;
			// 网络不正常
			case NETWORK_ERROR:
				try {
					initViewPayFail(NETWORK_ERROR, errorInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// 充值弹窗
			case SHOU_WAITDIALOG:
				if (waitDialog == null) {
					waitDialog = new MyProgressDialog(RechargeChannelActivity.this);
					waitDialog.setIndeterminate(true);
				}
				waitDialog.show();
				break; 
			// 易联支付支付
			case INIT_CHANNEL_05:
				dismissWaitDialog();
				Intent intent05 = new Intent(
						RechargeChannelActivity.this,
						YiLianPay.class);
				// Every channel activity is started with the same "isfrompay" and "payParameter"
				// extras, built from the last successful recharge.
				intent05.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent05.putExtra("isfrompay", true);
				intent05.putExtra("payParameter", parameterInit);
				startActivity(intent05);
				break;
			case INIT_CHANNEL_06:
				dismissWaitDialog();
				Intent intent06 = new Intent(
						RechargeChannelActivity.this, Alipay.class);
				intent06.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent06.putExtra("isfrompay", true);
				intent06.putExtra("payParameter", parameterInit);
				startActivity(intent06);
				break;
			case INIT_CHANNEL_07:
				dismissWaitDialog();
				Intent intent07 = new Intent(
						RechargeChannelActivity.this,
						PpPayTokenActivity.class);
				intent07.putExtra("isfrompay", true);
				intent07.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent07.putExtra("payParameter", parameterInit);
				startActivity(intent07);
				break;
			case INIT_CHANNEL_09:
				dismissWaitDialog();
				Intent intent09 = new Intent(RechargeChannelActivity.this, PhoneRechargeActivity.class);
				intent09.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent09.putExtra("isfrompay", true);
				intent09.putExtra("payParameter", parameterInit);
				startActivity(intent09);
				break;
			case INIT_CHANNEL_08:
				dismissWaitDialog();
				Intent intent08 = new Intent(RechargeChannelActivity.this, AlipayAkeyActivity.class);
				intent08.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent08.putExtra("isfrompay", true);
				intent08.putExtra("payParameter", parameterInit);
				startActivity(intent08);
				break;
			case INIT_CHANNEL_10:
				dismissWaitDialog();
				Intent intent10 = new Intent(RechargeChannelActivity.this, GoLivePayActivity.class);
				intent10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Unlike the other channels, this one passes false for "isfrompay" and also passes
				// the amount and the pay order from the recharge result.
				intent10.putExtra("isfrompay", false);
				intent10.putExtra("payParameter", parameterInit);
				// mRechargeResult is non-null here because the worker only posts INIT_CHANNEL_10
				// after a successful result.
				intent10.putExtra("payAmount", mRechargeResult.payAmount);
				intent10.putExtra("payOrderNo", mRechargeResult.payOrderNo);
				startActivity(intent10);
				break;
				
			// Posted by isSetPwd when respResult is "false"; mIsSetPwdResult is set before that
			// message, so showSetPWDDialog can read it.
			case IS_SETPWD_FALSE:
				// 会员未设置支付密码，跳转到设置会员密码界面
				showSetPWDDialog();
				break;
				
			case IS_SETPWD_OTHERS:
				// For any other respResult, the server's own errorInfo is shown.
				showToast(errorInfo);
				break;

			// The account has a payment password, so the recharge request goes ahead.
			case IS_SETPWD_TRUE:
				// 会员设置了支付密码
				recharge();
				break;
			// 显示提示框请求码
			case APP_EXIT:
				// 创建退出对话框
				createExitApp();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Maps the chosen code to mRecharge.payChannel and starts recharge. Codes 05 and 09 check
	 * rechargeAmount again against the same limits payChannelsChoose uses. Code 00 can pass the
	 * filter but has no branch here, so picking it only sets isRechargeClick.
	 */
	private void channels_select(int i){
		HuanPay2Application.isRechargeClick = true;
		if (channels[i].equals("05")) {
			mRecharge.payChannel = "05";
			//易联-欢币最小金额判断
			double payAmount2 = Double.parseDouble(HuanPay2Application.rechargeAmount);
			// Example: a rechargeAmount of "0.5" shows the payamount_less1 toast and sends no
			// request.
			if(payAmount2 < 1){
				showToast(getString(R.string.payamount_less1));
			} else {
				recharge();
			}
		} else if (channels[i].equals("06")) {
			mRecharge.payChannel = "06";
			recharge();
		}else if (channels[i].equals("07")) {
			mRecharge.payChannel = "07";
			recharge();
		}else if (channels[i].equals("08")) {
			mRecharge.payChannel = "08";
			// Only channel 08 clears this shared flag before recharging.
			HuanPay2Application.isHuanPaySetPwd = false;
			recharge();
		}else if(channels[i].equals("09")){
			tv.huan.sdk.pay2.Log.e("RechargeChannelActivity----->","易宝手机充值卡支付");
			mRecharge.payChannel = "09";
			double payAmountYB = Double.parseDouble(HuanPay2Application.rechargeAmount);
			// Accepted range is 0.1 to 100 inclusive: "150" shows payamount_less2, "0.05" shows
			// payamount_less3, and "50" recharges.
			if(payAmountYB > 100){
				showToast(getString(R.string.payamount_less2));
			} else if(payAmountYB < 0.1) {
				showToast(getString(R.string.payamount_less3));
			} else {
				recharge();
			}
		}else if ("10".equals(channels[i])) {
			mRecharge.payChannel = "10";
			recharge();
		}
	}
	
	/**
	 * 接远程接口，判断是否已经设置了密码
	 */
	private void isSetPwd(){
		//显示等待页面
		showWaitDialog();
		// Asks the server on a worker thread whether the account has a payment password, then
		// posts IS_SETPWD_TRUE, IS_SETPWD_FALSE, IS_SETPWD_OTHERS or NETWORK_ERROR.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					parameter = new StringBuffer();
					// A null validateType is not equal to "", so it is still appended, and
					// urlEncoder turns it into "validateType=&".
					if (!"".equals(mRecharge.validateType)) {
						parameter.append("validateType=" + urlEncoder(mRecharge.validateType) + "&");
					}
					parameter.append("accountID=" + urlEncoder(mRecharge.accountID));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				mIsSetPwdResult = ConnectFactory.getInstance().isSetPwd(parameter.toString());
				// A null result means the call failed, so the network_error text is shown on the
				// failure page.
				if(mIsSetPwdResult == null){ 
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					errorInfo = mIsSetPwdResult.errorInfo;
					if(mIsSetPwdResult.respResult.equals("success")){
						mHandler.sendEmptyMessage(IS_SETPWD_TRUE);
					} else if(mIsSetPwdResult.respResult.equals("false")){
						mHandler.sendEmptyMessage(IS_SETPWD_FALSE);
					} else {
						mHandler.sendEmptyMessage(IS_SETPWD_OTHERS);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Opens the password-setup page with a fresh InitPayResult marked as a new account and
	 * carrying the gift amount from the password check, along with the account's validateType,
	 * accountID and huanID.
	 */
	protected void showSetPWDDialog(){
		InitPayResult mInitPayResult = new InitPayResult();
		mInitPayResult.giveHuanAmount = mIsSetPwdResult.giveHuanAmount;
		mInitPayResult.isNewAccount = "true";
		//跳转到用户设置密码的页面
		Intent intent = new Intent(this,SetpwdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("InitPayResult", mInitPayResult);
		intent.putExtra("validateType", mRecharge.validateType);
		intent.putExtra("accountID", mRecharge.accountID);
		intent.putExtra("huanID", mRecharge.huanID);
		startActivity(intent);
	}
	
	/**
	 * 调用充值接口
	 */
	private void recharge(){
		//显示等待页面
		showWaitDialog();
		// Signs mRecharge, sends it as a form-encoded query, and turns the reply into one handler
		// message. A null reply becomes NETWORK_ERROR with network_error text. A failed sign check
		// gives confirm_sign_fail. A reply that is not successful gives the server's errorInfo. A
		// successful reply opens the activity for mRecharge.payChannel.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					// Signing runs before any field is read, so the request carries whatever sign
					// value it leaves on mRecharge.
					SignFactory.getInstance().signRecharge(mRecharge);
					parameter = new StringBuffer();
					// Each value passes through urlEncoder, so a null field is sent empty, as in
					// "&sign=", instead of as the text "null".
					parameter.append("appPayKey=" + urlEncoder(mRecharge.appPayKey));
					parameter.append("&validateType=" + urlEncoder(mRecharge.validateType));
					parameter.append("&accountID=" + urlEncoder(mRecharge.accountID));
					parameter.append("&validateParam=" + urlEncoder(mRecharge.validateParam));
					parameter.append("&termUnitNo=" + urlEncoder(mRecharge.termUnitNo));
					parameter.append("&termUnitParam=" + urlEncoder(mRecharge.termUnitParam));
					parameter.append("&payChannel=" + urlEncoder(mRecharge.payChannel));
					parameter.append("&rechargeAmount=" + urlEncoder(mRecharge.rechargeAmount));
					parameter.append("&signType=" + urlEncoder(mRecharge.signType));
					parameter.append("&sign=" + urlEncoder(mRecharge.sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				tv.huan.sdk.pay2.Log.print("recharge--->");
				mRechargeResult = ConnectFactory.getInstance().recharge(parameter.toString());
				if(mRechargeResult == null){ 
					// A placeholder result holds the error text, so mRechargeResult is never left
					// null after a failed call.
					mRechargeResult = new RechargeResult();
					mRechargeResult.errorInfo = getString(R.string.network_error);
					errorInfo = mRechargeResult.errorInfo;
					mHandler.sendEmptyMessage(NETWORK_ERROR);
					return;
				}
				if(!mRechargeResult.signSuccess){
					errorInfo = getString(R.string.confirm_sign_fail);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					//获取错误信息
					errorInfo = mRechargeResult.errorInfo;
					// parameterInit must be set before the message is posted, because the handler
					// reads it when it builds the Intent.
					if(mRechargeResult.isSuccess){
						//欢网支付支付Activity配置的参数
						parameterInit = "payOrderNo=" + mRechargeResult.payOrderNo
								+ "&payAmount=" + mRechargeResult.payAmount
								+ "&payUserInfo=" + mRechargeResult.payUserInfo; 
						
						// 易联支付分支
						if ("05".equals(mRecharge.payChannel)) {
							mHandler.sendEmptyMessage(INIT_CHANNEL_05);
							// 支付宝充值分支
						} else if ("06".equals(mRecharge.payChannel)) {
							mHandler.sendEmptyMessage(INIT_CHANNEL_06);
							// pp充值分支
						} else if ("07".equals(mRecharge.payChannel)) {
							mHandler.sendEmptyMessage(INIT_CHANNEL_07);
							
						} else if ("08".equals(mRecharge.payChannel)) {
							mHandler.sendEmptyMessage(INIT_CHANNEL_08);
							
						}else if ("09".equals(mRecharge.payChannel)) {
							mHandler.sendEmptyMessage(INIT_CHANNEL_09);
							
						} else if ("10".equals(mRecharge.payChannel)) {
							// Channel 10 replaces the generic parameterInit with its own query,
							// whose notify_url is the server base URL plus the GoLive result
							// action.
							String notify_url = ConnectFactory.URL + "/goLivePayResultAction.action";
							// GoLive支付页面的参数
							parameterInit = "partner=YOUR_PARTNER_ID"
									+ "&trade_no=" + mRechargeResult.payOrderNo
									+ "&subject=" + HuanPay2Application.productName
									+ "&body=" + HuanPay2Application.productName
									+ "&amount=" + mRechargeResult.payAmount
									+ "&currency=RMB"
									+ "&notify_url=" + notify_url;
							mHandler.sendEmptyMessage(INIT_CHANNEL_10);
							
						}
					}else {
						// A signed reply that reports failure also goes to the failure page, with
						// the server's errorInfo.
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Returns "" for null and otherwise encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c".
	 */
	private String urlEncoder(String url) throws UnsupportedEncodingException{
		if(url == null){
			return "";
		}
		return URLEncoder.encode(url, "UTF-8");
	}
	
	//显示等待页面
	private void showWaitDialog(){
		// Goes through the handler so the dialog is always shown on the main thread, even when a
		// worker thread asks for it.
		mHandler.sendEmptyMessage(SHOU_WAITDIALOG);
	}

	/**
	 * 隐藏等待页面
	 */
	private void dismissWaitDialog() {
		if(waitDialog != null && waitDialog.isShowing()){
			waitDialog.dismiss();
		}
		// Nulled even when the dialog was not showing, so the next SHOU_WAITDIALOG always creates
		// a new one.
		waitDialog = null;
	}
	
	private void initViewPayFail(int status, String info)
			throws RemoteException {
		tv.huan.sdk.pay2.Log.print("initViewPayFail");
		Intent intent = new Intent(RechargeChannelActivity.this,
				PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		switch (status) {
		case NETWORK_ERROR:
			// Network errors open the failure page with "canback" set to "false"; any other status
			// sets "true".
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		switch (event.getKeyCode()) {
		// The back key is consumed here and posts APP_EXIT, so the exit dialog from createExitApp
		// opens instead of the activity closing.
		case KeyEvent.KEYCODE_BACK:
			mHandler.sendEmptyMessage(APP_EXIT);
			r = true;
			break;
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	}

	/**
	 * Drops channels whose amount limits the order does not meet: 09 needs 0.1 to 100, and 05
	 * needs at least 1. Every other code passes unchanged and keeps its order.
	 */
	private String[] payChannelsChoose(String[] strings) {
		
		for (int i = 0; i < strings.length; i++) {
			tv.huan.sdk.pay2.Log.e("刷选支付渠道--->channelArray:", strings[i]);
		}
		List<String> list = new ArrayList<String>();
		// Throws NumberFormatException if rechargeAmount is not numeric, which stops the page from
		// being built.
		double orderAmount = Double.parseDouble(HuanPay2Application.rechargeAmount);
		for (int i = 0; i < strings.length; i++) {
			
			// Example: with an amount of 0.5, "05|09|06" gives ["09", "06"].
			if(strings[i].equals("09")){
				if(orderAmount >= 0.1 && orderAmount <= 100){
					list.add(strings[i]);
				}
			} else if(strings[i].equals("05")) {
				if(orderAmount >= 1){
					list.add(strings[i]);
				}
			} else {
				list.add(strings[i]);
			}
		}
		
		String[] channels = new String[list.size()];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = list.get(i);
			tv.huan.sdk.pay2.Log.e("刷选支付渠道--->doChannels:", channels[i]);
		}
		
		return channels;
	}
	
	/**
	 * Scroller whose scrolls always last mDuration milliseconds, whatever duration the caller asks
	 * for.
	 */
	public class FixedSpeedScroller extends Scroller {  
	    private int mDuration = 1500;  
	  
	    public FixedSpeedScroller(Context context) {  
	        super(context);  
	    }  
	  
	    public FixedSpeedScroller(Context context, Interpolator interpolator) {  
	        super(context, interpolator);  
	    }  
	  
	  
	    @Override  
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {   
	        // Both overloads ignore the duration passed in, so even ViewPager's computed scroll
	        // times take mDuration.
	        super.startScroll(startX, startY, dx, dy, mDuration);  
	    }  
	  
	    @Override  
	    public void startScroll(int startX, int startY, int dx, int dy) {    
	        super.startScroll(startX, startY, dx, dy, mDuration);  
	    }  
	  
	    /**
	     * Only affects scrolls started after the call; onCreate sets 200 right after installing
	     * the scroller.
	     */
	    public void setmDuration(int time) {  
	        mDuration = time;  
	    }  
	  
	    public int getmDuration() {  
	        return mDuration;  
	    }  
	}  

	/**
	 * Page-change listener whose callbacks do nothing; the grid pages handle their own selection.
	 */
	class MyListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}
		
	}
}
