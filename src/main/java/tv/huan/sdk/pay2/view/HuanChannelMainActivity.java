/*
 * Asks a server which payment channels are allowed for the current recharge amount, shows them as
 * paged three-column grids, and starts a payment order for the channel the user picks. Background
 * threads store their results in shared fields (errorInfo, mGetPayChannelResult,
 * createPayOrderResult, parameterInit) and then post a message code to mHandler. mHandler reads
 * those fields on the main thread and opens the matching next activity. At load time channels pass
 * through payChannelsChoose and a code whitelist; at click time they go through channels_select
 * and createPayOrder. Amounts, order number and user data are read from static fields of
 * HuanPay2Application, which must already be filled when this activity starts.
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
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.GridView;
import android.widget.Scroller;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.adapter.MyViewPagerAdapter;
import tv.huan.sdk.pay2.been.CreatePayOrder;
import tv.huan.sdk.pay2.been.CreatePayOrderResult;
import tv.huan.sdk.pay2.been.GetPayChannel;
import tv.huan.sdk.pay2.been.GetPayChannelResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class HuanChannelMainActivity extends UserActionBaseActivity {

	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	private Map<Integer, GridView> map;
	private GridView gridView;
	private TextView ver_code;
	private TextView recharge_amount;
	private TextView app_user;
	private InitPayResult mInitPayResult;
	protected MyProgressDialog waitDialog;
	LayoutInflater inflater;
	private String[] channels;
	private String huanID;
	private String productName;
	/**
	 * Query-style string handed to the channel activities as "payParameter". createPayOrder builds
	 * it from the server reply, and for channel "10" it replaces it with a different set of keys.
	 */
	protected String parameterInit;// 初始化支付参数组合
	protected String payOrderNo;// 订单号
	protected String[] channelsPayAmount;// 渠道充值金额
	/**
	 * Set to true on channel "06" and to false on "08", and left unchanged for other channels. It
	 * is forwarded to AlipayPayChannelingActivity when an order is waiting for payment.
	 */
	private boolean isAlipay;
	private Intent intent;
	private String accountID;
	private String privateKey;
	private String publicKey;
	private String payParameter;// 支付参数组合
	private String validateType;// 验证类型
	private String appPayKey;
	protected String payMoney;
	protected String mobileNoString;
	protected String createPayOrderParameterString;
	protected CreatePayOrderResult createPayOrderResult;
	/**
	 * A float, so that the division in pageCount stays fractional before Math.ceil rounds it up.
	 */
	private static final float APP_PAGE_SIZE = 6.0f;// 分页显示

	/**
	 * Message codes for mHandler. They must stay distinct from each other, from the INIT_CHANNEL_*
	 * values, from ALIPAY_CHANNELING and from the literal 1000, because one switch handles all of
	 * them.
	 */
	private final int SHOU_WAITDIALOG = 20;
	private final int NETWORK_ERROR = 16;
	private final int GETPAYCHANNEL_SUCCESS = 1;
	private final int GETPAYCHANNEL_FAIL = 2;
	private final int ORDERCOMPLETED_SUCCESS = 8;
	protected String errorInfo;

	protected GetPayChannelResult mGetPayChannelResult;

	protected CreatePayOrder mCreatePayOrder;
	protected CreatePayOrderResult mCreatePayOrderResult;
	private static final int ALIPAY_CHANNELING = 28;

	/**
	 * Each suffix follows the channel code, not the message value; for example, INIT_CHANNEL_08
	 * posts 11.
	 */
	private final int INIT_CHANNEL_05 = 5;// 易联充值卡
	private final int INIT_CHANNEL_06 = 6;// 支付宝
	private final int INIT_CHANNEL_07 = 7;// PPcard
	private final int INIT_CHANNEL_08 = 11;// ALIPAYAKEY
	private final int INIT_CHANNEL_09 = 12;// 易宝充值卡
	private final int INIT_CHANNEL_10 = 13;// GoLive

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huan_channel_main);
		// Registered in the application's shared activity list and removed again in onDestroy, so
		// the list holds this activity only while it exists.
		HuanPay2Application.activeActivityList.add(this);
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		// initView must run first, because initDatas writes into recharge_amount and app_user,
		// which stay null until initView looks them up.
		initView();
		initDatas();
	}

	/** 订单待支付时，跳转到支付处理中页面 */
	protected void initalipaychanneling() {
		// Reads createPayOrderResult.payAmount, so it is reached only through ALIPAY_CHANNELING.
		// createPayOrder posts that code after it has set the result, errorInfo and payOrderNo.
		Intent intent = new Intent(HuanChannelMainActivity.this,
				AlipayPayChannelingActivity.class);
		intent.putExtra("info", errorInfo);
		intent.putExtra("payOrderNo", payOrderNo);
		intent.putExtra("isfrompay", false);
		intent.putExtra("isAlipay", isAlipay);
		intent.putExtra("payAmount", createPayOrderResult.payAmount);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HuanPay2Application.activeActivityList.remove(this);
	}

	private void initView() {
		recharge_amount = (TextView) findViewById(R.id.recharge_amount);
		app_user = (TextView) findViewById(R.id.app_user);

	}

	private void initDatas() {
		// Every input is a static field of HuanPay2Application; mInitHuanPayResult must be
		// non-null here for the setText below.
		mInitPayResult = HuanPay2Application.mInitPayResult;
		InitHuanPayResult mInitHuanPayResult = HuanPay2Application.mInitHuanPayResult;
		huanID = HuanPay2Application.huanID;
		productName = HuanPay2Application.productName;
		recharge_amount.setText(mInitHuanPayResult.rechargeHuanAmount + "欢币");
		app_user.setText(HuanPay2Application.userId + "");
		// The dialog is requested before the thread starts, and each result branch below posts a
		// code whose handler case dismisses it.
		showWaitDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 获取充值渠道
				GetPayChannel mGetPayChannel = new GetPayChannel();
				// requestType "3", paymentType "00" and payType "huan" are fixed; only clientType
				// (huanID) and the amount vary between calls.
				mGetPayChannel.clientType = huanID;
				mGetPayChannel.paymentType = "00";
				// rechargeAmount is multiplied by 100 and rounded to whole cents before it is sent
				// as payAmount. For example, "12.5" becomes 1250, and the string sent is "1250".
				long count = Math.round(Double.parseDouble(HuanPay2Application.rechargeAmount)*100);
				mGetPayChannel.payAmount = count+"";
				StringBuffer buffer = null;
				// Each value goes through urlEncoder, so a null field is sent as an empty value
				// rather than the text "null".
				try {
					buffer = new StringBuffer();
					buffer.append("requestType="
							+ urlEncoder("3"));
					buffer.append("&clientType="
							+ urlEncoder(mGetPayChannel.clientType));
					buffer.append("&paymentType="
							+ urlEncoder(mGetPayChannel.paymentType));
					buffer.append("&payType="
							+ urlEncoder("huan"));
					buffer.append("&payAmount="
							+ urlEncoder(mGetPayChannel.payAmount));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The reply is kept in a field because the GETPAYCHANNEL_SUCCESS case reads its
				// paymentType on the main thread. For the same reason, errorInfo is set before
				// every message is posted.
				mGetPayChannelResult = ConnectFactory.getInstance()
						.getPayChannel(buffer.toString());
				// A null reply counts as a network failure and leads to PayFailActivity through
				// NETWORK_ERROR.
				if (mGetPayChannelResult == null) {
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					errorInfo = mGetPayChannelResult.errorInfo;
					if (mGetPayChannelResult.isSuccess) {
						mHandler.sendEmptyMessage(GETPAYCHANNEL_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(GETPAYCHANNEL_FAIL);
					}
				}
			}
		}).start();

	}

	private void showWaitDialog() {
		// The dialog is created and shown inside mHandler, so both main-thread code and the
		// createPayOrder thread can call this.
		mHandler.sendEmptyMessage(SHOU_WAITDIALOG);
	}

	private void dismissWaitDialog() {
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		}
		// Cleared so that the next SHOU_WAITDIALOG builds a new dialog instead of showing the
		// dismissed one again.
		waitDialog = null;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// "position" is used only by case 1000; for other codes, getInt returns 0 and the
			// value is ignored.
			Bundle data = msg.getData();
			int position = data.getInt("position");
			switch (msg.what) {
			case SHOU_WAITDIALOG:
				if (waitDialog == null) {
					waitDialog = new MyProgressDialog(HuanChannelMainActivity.this);
					waitDialog.setIndeterminate(true);
				}
				waitDialog.show();
				break;
			case NETWORK_ERROR:
				dismissWaitDialog();
				try {
					initViewPayFail(NETWORK_ERROR, errorInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case GETPAYCHANNEL_SUCCESS:// 获取充值渠道
				dismissWaitDialog();
				// The server sends channel codes as one "|"-separated string, first filtered by
				// order amount. For example, "05|06|09" with orderAmount 0.5 gives ["06","09"].
				channels = payChannelsChoose(mGetPayChannelResult.paymentType
						.split("\\|"));
				channelsPayAmount = mInitPayResult.payAmount.split("\\|");
				for (String channel : channels) {
					System.out.println("channels==1111====" + channel);
				}
				ArrayList<String> list = new ArrayList<String>();
				for (String channel : channels) {
					list.add(channel);
				}
				// Only codes 00 and 05 to 10 survive this loop. After a remove, i-- keeps the
				// index on the element that slid into the freed slot. For ["05","03","06"], "03"
				// at index 1 is removed, i drops to 0 and then rises to 1, so "06" is still
				// checked.
				for (int i = 0; i < list.size(); i++) {
					if (!TextUtils.equals("00", list.get(i))
							&& !TextUtils.equals("05", list.get(i))
							&& !TextUtils.equals("06", list.get(i))
							&& !TextUtils.equals("07", list.get(i))
							&& !TextUtils.equals("08", list.get(i))
							&& !TextUtils.equals("09", list.get(i))
							&& !TextUtils.equals("10", list.get(i))) {
						list.remove(i--);
					}
				}
				channels = list.toArray(new String[list.size()]);
				// For example, 7 channels give 7/6.0 = 1.17, and ceil makes that 2 pages; 6
				// channels give 1 page; 0 channels give no pages and an empty pager.
				int pageCount = (int) Math.ceil(channels.length / APP_PAGE_SIZE);
				for (String channel : channels) {
					System.out.println("channels==222222====" + channel);
				}
				map = new HashMap<Integer, GridView>();
				// Each page gets its own GridView and HuanImageAdapter. The adapter receives the
				// whole channel array, the page index i and mHandler. The map keys are the page
				// indices 0 to pageCount-1 that MyViewPagerAdapter works from.
				for (int i = 0; i < pageCount; i++) {
					GridView gridView = new GridView(HuanChannelMainActivity.this);
					// A ColorDrawable with color 0 is fully transparent, so no selector highlight
					// is drawn.
					gridView.setSelector(new ColorDrawable(0));
					gridView.setSelection(0);
					gridView.requestFocus();
					gridView.setFocusable(true);
					HuanImageAdapter imageAdapter = new HuanImageAdapter(
							HuanChannelMainActivity.this, channels, i, mHandler);
					gridView.setAdapter(imageAdapter);
					gridView.setNumColumns(3);
					gridView.setOnItemClickListener(imageAdapter);
					// 存放
					map.put(i, gridView);
				}
				viewPager = (ViewPager) findViewById(R.id.myviewpager);
				adapter = new MyViewPagerAdapter(HuanChannelMainActivity.this, map);
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new MyListener());
				try {
					// 通过反射替换ViewPager的滚动器以固定翻页速度
					Field mScroller;
					// If the field lookup or the set throws, the empty catch leaves the pager with
					// its own scroller and default page speed.
					mScroller = ViewPager.class.getDeclaredField("mScroller");
					mScroller.setAccessible(true);
					Interpolator sInterpolator = new AccelerateInterpolator();
					FixedSpeedScroller scroller = new FixedSpeedScroller(
							viewPager.getContext(), sInterpolator);
					mScroller.set(viewPager, scroller);
					// Set after the scroller is installed; the new value still applies because
					// mDuration is read on each startScroll. It replaces the default of 1500 ms
					// with 200 ms per page turn.
					scroller.setmDuration(200);
				} catch (Exception e) {
				}
				break;
			case GETPAYCHANNEL_FAIL:// 支付渠道查询失败
				dismissWaitDialog();
				try {
					initViewPayFail(GETPAYCHANNEL_FAIL, errorInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 1000:// 选择支付渠道
				// The index is used directly on the filtered channels array, so it must be a
				// position in the whole array, not a position within one page.
				channels_select(position);
				break;
			// Channels 05 to 09 each open their own activity with "isfrompay" false and the
			// payParameter string built in createPayOrder.
			case INIT_CHANNEL_05:// 易联充值卡
				dismissWaitDialog();
				Intent intent05 = new Intent(HuanChannelMainActivity.this,
						YiLianPay.class);
				intent05.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent05.putExtra("isfrompay", false);
				intent05.putExtra("payParameter", parameterInit);
				startActivity(intent05);
				break;
			case INIT_CHANNEL_06:// 支付宝
				dismissWaitDialog();
				Intent intent06 = new Intent(HuanChannelMainActivity.this,
						Alipay.class);
				intent06.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent06.putExtra("isfrompay", false);
				intent06.putExtra("payParameter", parameterInit);
				startActivity(intent06);
				break;
			case INIT_CHANNEL_07:// PPCARD
				dismissWaitDialog();
				Intent intent07 = new Intent(HuanChannelMainActivity.this,
						PpPayTokenActivity.class);
				intent07.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent07.putExtra("isfrompay", false);
				intent07.putExtra("payParameter", parameterInit);
				startActivity(intent07);
				break;
			case INIT_CHANNEL_08:// ALIPAYAKEY
				dismissWaitDialog();
				Intent intent08 = new Intent(HuanChannelMainActivity.this,
						AlipayAkeyActivity.class);
				intent08.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent08.putExtra("isfrompay", false);
				intent08.putExtra("payParameter", parameterInit);
				startActivity(intent08);
				break;
			case INIT_CHANNEL_09:// 易宝充值卡
				dismissWaitDialog();
				Intent intent09 = new Intent(HuanChannelMainActivity.this,
						PhoneRechargeActivity.class);
				intent09.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent09.putExtra("isfrompay", false);
				intent09.putExtra("payParameter", parameterInit);
				startActivity(intent09);
				break;
			/** 开始支付 */
			case INIT_CHANNEL_10: {// GoLive
				dismissWaitDialog();
				Intent intent10 = new Intent(HuanChannelMainActivity.this,
						GoLivePayActivity.class);
				intent10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// GoLive is the one target given "isfrompay" true together with payAmount. Its
				// payParameter is the GoLive-specific string from the "10" branch of
				// createPayOrder.
				intent10.putExtra("isfrompay", true);
				intent10.putExtra("payParameter", parameterInit);
				intent10.putExtra("payAmount", createPayOrderResult.payAmount);
				startActivity(intent10); 
				break;
			}
			case ALIPAY_CHANNELING:
				dismissWaitDialog();
				initalipaychanneling();
				break;
			case ORDERCOMPLETED_SUCCESS:
				dismissWaitDialog();
				initViewPayOrderCompleted(ORDERCOMPLETED_SUCCESS, errorInfo);
				break;
			}
			// Every message is passed on to the base Handler after the switch.
			super.handleMessage(msg);
		}
	};
	public class FixedSpeedScroller extends Scroller {
		/**
		 * 1500 ms applies until setmDuration is called; this activity sets 200.
		 */
		private int mDuration = 1500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * Both startScroll overloads are overridden, so neither the default-duration path nor a
		 * duration the ViewPager computes can bypass mDuration.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}

	/**
	 * All callbacks are empty; page changes need no handling on this screen.
	 */
	class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
		}
	}


	/***
	 * 选择支付渠道
	 */
	private void channels_select(int i) {
		// Set in shared application state before validation, so the click is recorded even when an
		// amount check below rejects it.
		HuanPay2Application.isRechargeClick = true;
		if (channels[i].equals("05")) {
			// Channel 05 needs a rechargeAmount of at least 1; a smaller amount shows
			// payamount_less1, and no order is created.
			if (Double.parseDouble(HuanPay2Application.rechargeAmount) < 1) {
				showToast(getString(R.string.payamount_less1));
				return;
			}
			createPayOrder(mInitPayResult.orderNo, "05");
		} else if (channels[i].equals("06")) {
			isAlipay = true;
			createPayOrder(mInitPayResult.orderNo, "06");
		} else if (channels[i].equals("07")) {
			createPayOrder(mInitPayResult.orderNo, "07");
		} else if (channels[i].equals("08")) {
			isAlipay = false;
			createPayOrder(mInitPayResult.orderNo, "08");
		} else if (channels[i].equals("09")) {
			Log.e("HuanChannelMainActivity----->", "易宝手机充值卡支付");
			// 易宝充值卡渠道
			double orgPayAmount = Double
					.parseDouble(HuanPay2Application.rechargeAmount);
			// Channel 09 accepts a rechargeAmount from 0.1 to 100 inclusive. For example, 100
			// passes, while 100.5 and 0.05 are rejected with a toast.
			if (orgPayAmount > 100) {
				showToast(getString(R.string.payamount_less2));
				return;
			} else if (orgPayAmount < 0.1) {
				showToast(getString(R.string.payamount_less3));
				return;
			}
			createPayOrder(mInitPayResult.orderNo, "09");
		} else if ("10".equals(channels[i])) {
			// A code with no branch here, such as "00", does nothing on click.
			createPayOrder(mInitPayResult.orderNo, "10");
		}
	}

	/**
	 * 创建订单信息
	 * 
	 * @param orderNoString
	 *            HUAN平台订单号
	 * @param payChannelString
	 *            支付渠道
	 */
	public void createPayOrder(final String orderNoString,
			final String payChannelString) {
		// The whole request runs off the main thread; showWaitDialog only posts a message, so it
		// can be called from here.
		Thread createPayOrderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				showWaitDialog();
				ConnectFactory connectFactory = ConnectFactory.getInstance();
				// HuanPayTools parses this raw string into a CreatePayOrder, which SignFactory
				// then signs. The order type is fixed at "02", and huanAmount is rechargeAmount as
				// stored, not converted to cents.
				createPayOrderParameterString = "orderNo=" + orderNoString + "&payChannel=" + payChannelString + "&payOrderType=02" + "&huanAmount=" + HuanPay2Application.rechargeAmount;
				mCreatePayOrder = HuanPayTools.parseCreatePayOrderNum(createPayOrderParameterString);
				StringBuffer buffer = null;
				try {
					SignFactory.getInstance().signCreatePayOrderNum(mCreatePayOrder);
					buffer = new StringBuffer();
					buffer.append("orderNo=" + urlEncoder(mCreatePayOrder.orderNo));
					buffer.append("&payChannel=" + urlEncoder(mCreatePayOrder.payChannel));
					buffer.append("&payOrderType=" + urlEncoder(mCreatePayOrder.payOrderType));
					buffer.append("&huanAmount=" + urlEncoder(mCreatePayOrder.huanAmount));
					// The sign is sent together with the four signed fields, each URL-encoded.
					buffer.append("&sign=" + urlEncoder(mCreatePayOrder.sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				createPayOrderResult = connectFactory.createPayOrder(buffer.toString());
				if (createPayOrderResult == null) {
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					// When the reply's signature check fails, confirm_sign_fail is shown, but the
					// code routes it the same way as a network error.
					if (!createPayOrderResult.signSuccess) {
						errorInfo = getString(R.string.confirm_sign_fail);
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					} else {
						errorInfo = createPayOrderResult.errorInfo;
						if (createPayOrderResult.isSuccess) {
							// Channels 05 to 09 use this string as their payParameter.
							parameterInit = "payOrderNo="
									+ createPayOrderResult.payOrderNo
									+ "&payAmount="
									+ createPayOrderResult.payAmount
									+ "&payUserInfo="
									+ createPayOrderResult.payUserInfo;
							if ("05".equals(payChannelString)) {// 易联充值卡渠道
								mHandler.sendEmptyMessage(INIT_CHANNEL_05);
							} else if ("06".equals(payChannelString)) {// 支付宝支付渠道
								mHandler.sendEmptyMessage(INIT_CHANNEL_06);
							} else if ("07".equals(payChannelString)) {// PP支付渠道
								mHandler.sendEmptyMessage(INIT_CHANNEL_07);
							} else if ("08".equals(payChannelString)) {
								mHandler.sendEmptyMessage(INIT_CHANNEL_08);
							} else if ("09".equals(payChannelString)) {
								mHandler.sendEmptyMessage(INIT_CHANNEL_09);
							} else if ("10".equals(payChannelString)) {
								// Channel 10 replaces parameterInit with its own key set,
								// including a notify address built on ConnectFactory.URL.
								String notify_url = ConnectFactory.URL + "/goLivePayResultAction.action";
								parameterInit = "partner=YOUR_PARTNER_ID"
										+ "&trade_no="
										+ createPayOrderResult.payOrderNo
										+ "&subject="
										+ HuanPay2Application.productName
										+ "&body="
										+ HuanPay2Application.productName
										+ "&amount="
										+ createPayOrderResult.payAmount
										+ "&currency=RMB" + "&notify_url="
										+ notify_url;
								/** 开始支付 */
								mHandler.sendEmptyMessage(INIT_CHANNEL_10);
							}
						} else {
							// An unsuccessful reply is split on respResult. "orderCompleted" opens
							// the success page with a fixed message, and "waitPay" stores the wait
							// message and payOrderNo for AlipayPayChannelingActivity. Any other
							// value shows the server's errorInfo on the failure page.
							if ("orderCompleted"
									.equals(createPayOrderResult.respResult)) {
								errorInfo = "订单已经完成！";
								mHandler.sendEmptyMessage(ORDERCOMPLETED_SUCCESS);
							} else if ("waitPay"
									.equals(createPayOrderResult.respResult)) {
								errorInfo = createPayOrderResult.waitPayMsg;
								payOrderNo = createPayOrderResult.payOrderNo;
								mHandler.sendEmptyMessage(ALIPAY_CHANNELING);
							} else {
								mHandler.sendEmptyMessage(NETWORK_ERROR);
							}
						}
					}
				}
			}
		});
		createPayOrderThread.start();
	}

	private String urlEncoder(String str) throws UnsupportedEncodingException {
		// A null value becomes an empty string, so the key is still sent as "key="; other values
		// are percent-encoded as UTF-8.
		if (str == null) {
			return "";
		}
		return URLEncoder.encode(str, "UTF-8");
	}

	/** 跳转到支付失败页面 */
	private void initViewPayFail(int from, String info)
			throws RemoteException {
		Intent intent = new Intent(HuanChannelMainActivity.this, PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "recharge");
		// canback is "false" for the channel-load and network codes and "true" for any other code.
		switch (from) {
		case GETPAYCHANNEL_FAIL:
		case NETWORK_ERROR:
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}

	protected void initViewPayOrderCompleted(int from, String info) {
		Log.print("initViewPaysuccess");
		Intent intent = new Intent(HuanChannelMainActivity.this,
				PaycomdSuccessActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		// canback is "false" only for ORDERCOMPLETED_SUCCESS, the code the handler passes here.
		switch (from) {
		case ORDERCOMPLETED_SUCCESS:
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}

	/***
	 * 过滤支付渠道
	 */
	private String[] payChannelsChoose(String[] channelArray) {
		for (int i = 0; i < channelArray.length; i++) {
			Log.e("刷选支付渠道--->channelArray:", channelArray[i]);
		}
		ArrayList<String> arrayList = new ArrayList<String>();
		// This filter uses mInitPayResult.orderAmount, while channels_select checks
		// HuanPay2Application.rechargeAmount at click time.
		double orderAmount = Double
				.parseDouble(HuanPay2Application.mInitPayResult.orderAmount);
		for (int i = 0; i < channelArray.length; i++) {
			// 09 is kept only for 0.1 ≤ orderAmount ≤ 100, and 05 only for orderAmount ≥ 1; every
			// other code passes in its original order. For example, orderAmount 150 drops 09 but
			// keeps 05.
			if (channelArray[i].equals("09")) {// 如果是易宝充值卡渠道
				if (orderAmount >= 0.1 && orderAmount <= 100) {
					arrayList.add(channelArray[i]);
				}
			} else if (channelArray[i].equals("05")) {// 易联支付
				if (orderAmount >= 1) {
					arrayList.add(channelArray[i]);
				}
			} else {
				arrayList.add(channelArray[i]);
			}
		}
		// Copied into a new array exactly the size of the kept list; an empty input gives an empty
		// array.
		String[] doChannels = new String[arrayList.size()];
		for (int i = 0; i < doChannels.length; i++) {
			doChannels[i] = arrayList.get(i);
			Log.e("刷选支付渠道--->doChannels:", doChannels[i]);
		}
		return doChannels;
	}

}
