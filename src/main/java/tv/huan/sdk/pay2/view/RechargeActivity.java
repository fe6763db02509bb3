/*
 * Runs a recharge screen. It reads a request string from the launching intent, asks the server
 * which payment channels can carry the amount and shows them; on a click it signs and sends a
 * recharge request, then hands the resulting order to a channel manager. Network work runs on new
 * background threads that report back only by posting message codes to mHandler, which switches
 * layouts, dismisses the wait dialog and opens the failure screen on the main thread. The parsed
 * request, the server results and errorInfo live in fields written by those threads and read by
 * the handler. The "type" extra decides whether an update check runs first and whether success is
 * reported through setResult or through a remote callback found by the "tag" extra.
 */
package tv.huan.sdk.pay2.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.GetPayChannel;
import tv.huan.sdk.pay2.been.GetPayChannelResult;
import tv.huan.sdk.pay2.been.PayChannelNotify;
import tv.huan.sdk.pay2.been.PayChannelNotifyResult;
import tv.huan.sdk.pay2.been.Recharge;
import tv.huan.sdk.pay2.been.RechargeResult;
import tv.huan.sdk.pay2.been.SearchPayOrder;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.listener.AppInstalledListener;
import tv.huan.sdk.pay2.listener.PayChannelCallbackListener;
import tv.huan.sdk.pay2.paychannel.PayChannelManager;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.DeviceInfo;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.AppDownloadInfo;
import tv.huan.sdk.pay2.update.AppInstalledReceiver;
import tv.huan.sdk.pay2.update.UpdateCallback;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.update.UpdateManager;

@SuppressLint("HandlerLeak")
public class RechargeActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, AppInstalledListener {
	public final static int requestCode = 100;
	/**
	 * setResult reports this code when a recharge started from a payment flow succeeds.
	 */
	public final static int resultCode = 101;

	/**
	 * SUCCESS and GETPAYCHANNEL_SUCCESS share 1, and FAILURE and GETPAYCHANNEL_FAIL share 2. The
	 * handler switches only on SUCCESS and FAILURE, so the codes it switches on must stay
	 * distinct. SUCCESS is also the status passed to the remote callback.
	 */
	private final int SUCCESS = 1;
	private final int FAILURE = 2;
	private final int GETPAYCHANNEL_SUCCESS = 1;
	private final int GETPAYCHANNEL_FAIL = 2;
	private final int RECHARGE_SUCCESS = 3;
	private final int RECHARGE_FAIL = 4;
	private final int PAYCHANNEL_SUCCESS = 12;
	private final int PAYCHANNEL_FAIL = 13;
	private final int NETWORK_ERROR = 16;
	private final int INIT_AMOUNT = 17;
	private final int GETPAYCHANNEL=18;
	private final int SHOU_WAITDIALOG=20;
	/**
	 * Set on create, on a new intent and in initData, and cleared in onDestroy. The handler drops
	 * every message while it is null, so results that arrive after destruction do nothing.
	 */
	public static RechargeActivity RechargeActivityInstance;
	private GetPayChannel mGetPayChannel;
	private GetPayChannelResult mGetPayChannelResult;
	private PayChannelManager mPayChannelManager;
	private Recharge mRecharge;
	private PayChannelNotify mPayChannelNotify;
	private PayChannelNotifyResult mPayChannelNotifyResult;
	private SearchPayOrder mSearchPayOrder;
	private SearchPayOrderResult mSearchPayOrderResult;
	private RechargeResult mRechargeResult;
	private DeviceInfo mDeviceInfo;
	private LinearLayout payChannel04;
	private TextView payChannelPrice04;
	private LinearLayout payChannel05;
	private TextView payChannelPrice05;
	private LinearLayout payChannel06;
	private TextView payChannelPrice06;
	private MyProgressDialog waitDialog;
	private String accountID;
	private String errorInfo;
	/**
	 * Holds the code of the last clicked channel view: "04", "05" or "06".
	 */
	private String payChannelSelector;
	/**
	 * The raw "key=value&key=value" request. initAmountView may rewrite it before it is parsed
	 * again.
	 */
	private String payParameter;
	/**
	 * Key of this request's entry in MainService.rechargeRomoteCallbackList; it is also forwarded
	 * to the failure screen.
	 */
	private String payTag;
	/**
	 * 当前是否为从支付中完成的充值，在充值完成时作出相应的处理
	 */
	private boolean isFromPay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		RechargeActivityInstance = RechargeActivity.this;
		// Registers for package install results, which are handled in appInstallSuccess and
		// appInstallFail.
		AppInstalledReceiver.appInstalledListener = RechargeActivity.this;
		// A "type" extra of "pay" marks a recharge started from a payment flow. Any other value,
		// or none, counts as a stand-alone recharge.
		String type=getIntent().getStringExtra("type");
		if(type!=null&&type.equals("pay")){
			isFromPay = true;
		}else{
			isFromPay = false;
		}
		init();
	}
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// setIntent must come before init, because initData reads its extras through getIntent().
		setIntent(intent);
		payParameter = null;
		RechargeActivityInstance = RechargeActivity.this;
		AppInstalledReceiver.appInstalledListener = RechargeActivity.this;
		String type=getIntent().getStringExtra("type");
		if(type!=null&&type.equals("pay")){
			isFromPay = true;
		}else{
			isFromPay = false;
		}
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Posts the wait dialog and then works off the main thread. A payment-flow recharge goes
	 * straight to initData. Otherwise initData runs only when no update is pending; when an update
	 * is offered, the alert's goon callback resumes it.
	 */
	private void init(){
		showWaitDialog();
		new Thread(new Runnable(){

			@Override
			public void run() {
				//是否为从支付中完成的充值，如果是，则不用检查版本更新
				if(isFromPay){
					initData();
				}else{
					if(!isUpdate()){
						initData();
					}
				}
			}
		}).start();
	}
	private boolean isUpdate(){
		// The update manager gets mHandler, so its work can post back to the same handler this
		// screen uses.
		UpdateManager updateManager = new UpdateManager(RechargeActivityInstance, mHandler, "tv.huan.sdk.pay2", "HuanPay2.apk");
		AppDownloadInfo appUpdateInfo = updateManager.isShowUpdateDialog();
		// With an update pending, the alert decides what happens next: goon continues to initData
		// and cancel closes this screen. Either way the caller sees true and does not call
		// initData itself.
		if(appUpdateInfo.isUpdate){
			updateManager.showUpdatedAlert(appUpdateInfo, new UpdateCallback(){

				@Override
				public void goon() {
					initData();
				}

				@Override
				public void cancel() {
					RechargeActivity.this.finish();
				}
				
			});
		}
		return appUpdateInfo.isUpdate;
	}
	/**
	 * Parses the same request string twice, once into the channel query and once into the recharge
	 * request. Without an amount it posts INIT_AMOUNT so the user can type one. Otherwise it fills
	 * the identity fields according to validateType and posts GETPAYCHANNEL.
	 */
	private void initData(){

		RechargeActivityInstance = RechargeActivity.this;
		// The intent extras are read only while payParameter is still null. Later passes keep the
		// string that initAmountView edited; onNewIntent stores the new intent and clears
		// payParameter, so a new request is read afresh.
		if(payParameter == null){
			payTag = getIntent().getStringExtra("tag");
			payParameter = getIntent().getStringExtra("parameter");
		}
		Log.print("payParameter --> " + payParameter);
		mGetPayChannel = HuanPayTools.parseGetPayChannel(payParameter);
		if(mGetPayChannel.payAmount == null || mGetPayChannel.payAmount.equals("")){
			Log.print("mGetPayChannel.payAmount = " + mGetPayChannel.payAmount);
			mHandler.sendEmptyMessage(INIT_AMOUNT);
			return;
		}
		mRecharge = HuanPayTools.parseRecharge(payParameter);
		// An empty validateType takes huanID, token and the terminal fields from DeviceInfo, and
		// accountID is huanID. "UA00" uses the given accountID unchanged. Any other type prefixes
		// itself to the account, so type "X1" with account "42" gives accountID "X142".
		if(mRecharge.validateType.equals("")){
			mDeviceInfo = DeviceInfo.getInstance(RechargeActivity.this);
			mRecharge.huanID = mDeviceInfo.huanID;
			mRecharge.token =mDeviceInfo.token;
			mRecharge.termUnitNo = mDeviceInfo.termUnitNo;
			mRecharge.termUnitParam = mDeviceInfo.termUnitParam;
			mGetPayChannel.clientType = mDeviceInfo.termUnitParam;
			accountID = mRecharge.huanID;
		}else if(mRecharge.validateType.equals("UA00")){
			accountID = mRecharge.accountID;
		}else{
			mGetPayChannel.clientType = mRecharge.termUnitParam;
			accountID = mRecharge.validateType + mRecharge.accountID;
		}
		mHandler.sendEmptyMessage(GETPAYCHANNEL);
	}
	/**
	 * Swaps in the amount-entry layout. Picking a radio button copies its label into the edit
	 * field. The button then rewrites payParameter and runs initData again on the main thread,
	 * which only parses and posts messages.
	 */
	private void initAmountView(){
		setContentView(R.layout.recharge_amount);
		final EditText rechargeEditText = (EditText)findViewById(R.id.recharge_amount_edittext);
		RadioGroup rechargeRadioGroup = (RadioGroup)findViewById(R.id.recharge_amount_radiogroup);
		rechargeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				rechargeEditText.setText(rb.getText());
			}
			
		});
		Button recharge = (Button)findViewById(R.id.recharge_amount_recharge);
		recharge.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String rechargeAmount = rechargeEditText.getText().toString();
				try{
					// The typed amount is scaled by 100 and rounded to whole cents before being
					// written back, so "12.5" becomes 1250 and is stored as "rechargeAmount=1250".
					// Text that is not a number throws and lands in the outer catch, and zero or a
					// negative amount gets the same toast.
					long count = Math.round(Double.parseDouble(rechargeAmount) * 100);
					if(count>0){
						if(payParameter.contains("rechargeAmount")){
							// When an "&" follows the pair, the span from "rechargeAmount=" up to
							// it is replaced, so "rechargeAmount=5&x=1" becomes
							// "rechargeAmount=1250&x=1". With no "&" after it, indexOf yields -1,
							// the end index falls before the start and substring throws into the
							// catch.
							try{
								payParameter = payParameter.replace(
										payParameter.substring(payParameter.indexOf("rechargeAmount="),
												payParameter.indexOf("rechargeAmount=") + payParameter.substring(payParameter.indexOf("rechargeAmount=")).indexOf("&")), "rechargeAmount="+count);
							}catch(Exception e){
								// This path handles the case where rechargeAmount is the last
								// pair. Everything after the last "&" is replaced, so
								// "a=1&rechargeAmount=5" becomes "a=1&rechargeAmount=1250".
								payParameter = payParameter.replace(
										payParameter.substring(payParameter.lastIndexOf("&")+1), "rechargeAmount="+count);
							}
						}else{
							// With no such key, the pair is appended, so "a=1" becomes
							// "a=1&rechargeAmount=1250".
							payParameter += "&rechargeAmount="+count;
						}
						// payParameter is now non-null, so initData parses the edited string
						// instead of rereading the intent extras.
						initData();
					}else{
						Toast.makeText(RechargeActivity.this, getString(R.string.rechargeAmount_error), Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					Toast.makeText(RechargeActivity.this, getString(R.string.rechargeAmount_error), Toast.LENGTH_LONG).show();
				}
			}
			
		});
		rechargeEditText.requestFocus();
	}
	/**
	 * Shows the requested amount through divide100 and then fills the channel list from the
	 * server's answer.
	 */
	private void initView(){
		setContentView(R.layout.recharge);
		TextView info = (TextView)findViewById(R.id.recharge_info);
		info.setText(getString(R.string.recharge_info, HuanPayTools.divide100(mGetPayChannel.payAmount)));
		initPayChannel();
	}
	/**
	 * Opens the failure screen without finishing this one. A network error or a failed channel
	 * query sends canback "false"; recharge and channel failures send "true".
	 */
	private void initViewPayFail(int tag, String info) throws RemoteException{
		Intent intent = new Intent(RechargeActivity.this, PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "recharge");
		intent.putExtra("tag", payTag);
		if(isFromPay){
			intent.putExtra("rechargeFromPay", true);
		}
		switch(tag){
		case NETWORK_ERROR:
		case FAILURE:
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}
	/**
	 * A payment flow returns resultCode to its caller. Otherwise the callback registered under
	 * payTag receives SUCCESS. Both paths then finish this screen.
	 */
	private void initViewPaySuccess() throws RemoteException{
		Log.print("initViewPaySuccess -- > isFromPay   " + isFromPay);
		if(isFromPay){
			setResult(resultCode);
			RechargeActivity.this.finish();
		}else{
			MainService.rechargeRomoteCallbackList.get(payTag).callback(SUCCESS, "success");
			RechargeActivity.this.finish();
		}
	}
	/**
	 * The manager is created once and reused. The order string is built from the recharge result
	 * without URL encoding. The outcome comes back through mPayChannelCallbackListener.
	 */
	private void openPayChannel(){
		if(mPayChannelManager == null){
			mPayChannelManager = new PayChannelManager(RechargeActivity.this, mHandler, mPayChannelCallbackListener);
		}
		mPayChannelManager.pay(payChannelSelector, "payOrderNo=" + mRechargeResult.payOrderNo
				+ "&payAmount=" + mRechargeResult.payAmount
				+ "&payUserInfo=" + mRechargeResult.payUserInfo
				+ "&accountID=" + accountID);
	}
	
	/**
	 * paymentType and payAmount are parallel "|"-separated lists, so "04|06" with "10.00|9.50"
	 * shows channel 04 priced 10.00 and channel 06 priced 9.50. Every view starts hidden; only
	 * listed codes become visible and clickable, and other codes are ignored.
	 */
	private void initPayChannel(){
		String[] channels = mGetPayChannelResult.paymentType.split("\\|");
		String[] amounts = mGetPayChannelResult.payAmount.split("\\|");
		payChannel04 = (LinearLayout)findViewById(R.id.pay_channels_04);
		payChannel05 = (LinearLayout)findViewById(R.id.pay_channels_05);
		payChannel06 = (LinearLayout)findViewById(R.id.pay_channels_06);
		
		payChannel04.setVisibility(View.GONE);
		payChannel05.setVisibility(View.GONE);
		payChannel06.setVisibility(View.GONE);
		
		payChannel04.setOnFocusChangeListener(this);
		payChannel05.setOnFocusChangeListener(this);
		payChannel06.setOnFocusChangeListener(this);
		

		for(int i = 0; i < channels.length; i++){
			if(channels[i].equals("04")){
				payChannel04.setVisibility(View.VISIBLE);
				payChannel04.setOnClickListener(this);
				payChannelPrice04 = (TextView)findViewById(R.id.pay_channels_04_price);
				payChannelPrice04.setText(amounts[i]);
			}else if(channels[i].equals("05")){
				payChannel05.setVisibility(View.VISIBLE);
				payChannel05.setOnClickListener(this);
				payChannelPrice05 = (TextView)findViewById(R.id.pay_channels_05_price);
				payChannelPrice05.setText(amounts[i]);
			}else if(channels[i].equals("06")){
				payChannel06.setVisibility(View.VISIBLE);
				payChannel06.setOnClickListener(this);
				payChannelPrice06 = (TextView)findViewById(R.id.pay_channels_06_price);
				payChannelPrice06.setText(amounts[i]);
			} 
		}
		// Initial focus goes to the first visible channel in the order 06, 04, 05.
		if(payChannel06.getVisibility() == View.VISIBLE){
			payChannel06.requestFocus();
		}else if(payChannel04.getVisibility() == View.VISIBLE){
			payChannel04.requestFocus();
		}else if(payChannel05.getVisibility() == View.VISIBLE){
			payChannel05.requestFocus();
		}
		// When 06 is visible, left focus from 06 and 04 goes to 06. Left from 05 goes to 04 if 04
		// is visible, otherwise to 06. Without 06, 04 points left to itself and 05 points to 04.
		if(payChannel06.getVisibility() == View.VISIBLE){
			payChannel06.setNextFocusLeftId(R.id.pay_channels_06);
			payChannel04.setNextFocusLeftId(R.id.pay_channels_06);
			payChannel05.setNextFocusLeftId(R.id.pay_channels_06);
		}
		if(payChannel04.getVisibility() == View.VISIBLE){
			if(payChannel06.getVisibility() == View.GONE){
				payChannel04.setNextFocusLeftId(R.id.pay_channels_04);
			}
			payChannel05.setNextFocusLeftId(R.id.pay_channels_04);
		}
	}
	
	/**
	 * Builds a URL-encoded query with a fixed requestType of 3 and payType "huan". A null response
	 * becomes the network error text and NETWORK_ERROR; otherwise the server's errorInfo is kept
	 * and SUCCESS or FAILURE is posted.
	 */
	private void getPayChannels(){
		if(mPayChannelManager == null){
			mPayChannelManager = new PayChannelManager(RechargeActivity.this, mHandler, mPayChannelCallbackListener);
		}
		showWaitDialog();
		new Thread(new Runnable(){

			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					parameter = new StringBuffer();
					parameter.append("requestType=" + urlEncoder("3"));
					parameter.append("&clientType=" + urlEncoder(mGetPayChannel.clientType));
					parameter.append("&paymentType=" + urlEncoder(mGetPayChannel.paymentType));
					parameter.append("&payType=" + urlEncoder("huan"));
					parameter.append("&payAmount=" + urlEncoder(mGetPayChannel.payAmount));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				mGetPayChannelResult = ConnectFactory.getInstance().getPayChannel(parameter.toString());
				if(mGetPayChannelResult == null){
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}else{
					errorInfo = mGetPayChannelResult.errorInfo;
					if(mGetPayChannelResult.isSuccess){
						mHandler.sendEmptyMessage(SUCCESS);
					}else{
						mHandler.sendEmptyMessage(FAILURE);
					}
				}
			}
		}).start();
	}
	/**
	 * Signs mRecharge before reading its fields, so the query carries whatever signRecharge leaves
	 * there. A failed signature check is reported with the confirm_sign_fail text. Only a
	 * successful, signed result posts RECHARGE_SUCCESS, which leads to openPayChannel.
	 */
	private void recharge(){
		showWaitDialog();
		new Thread(new Runnable(){

			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					SignFactory.getInstance().signRecharge(mRecharge);
					parameter = new StringBuffer();
					parameter.append("appPayKey=" + urlEncoder(mRecharge.appPayKey));
					parameter.append("&validateType=" + urlEncoder(mRecharge.validateType));
					parameter.append("&huanID=" + urlEncoder(mRecharge.huanID));
					parameter.append("&token=" + urlEncoder(mRecharge.token));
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
				// the request carries the token and signature, so it is not logged
				Log.print("recharge--->");
				mRechargeResult = ConnectFactory.getInstance().recharge(parameter.toString());
				// A missing response becomes an empty result carrying the network error text, so
				// the checks below need no null test; it has no signature to fail.
				if(mRechargeResult == null){
					mRechargeResult = new RechargeResult();
					mRechargeResult.errorInfo = getString(R.string.network_error);
					mRechargeResult.signSuccess = true;
				}
				if(!mRechargeResult.signSuccess){
					errorInfo = getString(R.string.confirm_sign_fail);
					mHandler.sendEmptyMessage(RECHARGE_FAIL);
				}else{
					errorInfo = mRechargeResult.errorInfo;
					if(mRechargeResult.isSuccess){
						mHandler.sendEmptyMessage(RECHARGE_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(RECHARGE_FAIL);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Reports the channel outcome to the server and only logs the reply; no message is posted. It
	 * is started just before initViewPaySuccess finishes the screen, and the thread runs on
	 * regardless.
	 */
	private void payChannelNotify(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				StringBuffer parameter = null;
				try {
					parameter = new StringBuffer();
					parameter.append("payOrderNo=" + urlEncoder(mPayChannelNotify.payOrderNo));
					parameter.append("&payResult=" + urlEncoder(mPayChannelNotify.payResult));
					parameter.append("&errorInfo=" + urlEncoder(mPayChannelNotify.errorInfo));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Log.print("payChannelNotify-->" + parameter.toString());
				mPayChannelNotifyResult = ConnectFactory.getInstance().payChannelNotify(parameter.toString());
				if(mPayChannelNotifyResult == null){
					mPayChannelNotifyResult = new PayChannelNotifyResult();
					mPayChannelNotifyResult.errorInfo = getString(R.string.network_error);
				}
				Log.print("payChannelNotify-->" + mPayChannelNotifyResult.isSuccess);
			
			}
		}).start();
	}
	
	/**
	 * Created with the activity on the main thread, so every case below runs there. Each message
	 * first dismisses the wait dialog. A RemoteException from the remote callback is printed and
	 * otherwise dropped.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(RechargeActivityInstance != null){
				dismissWaitDialog();
				try {
				switch(msg.what){
					case SUCCESS:
						initView();
						break;
					case FAILURE:
						initViewPayFail(FAILURE, errorInfo);
						break;
					case RECHARGE_SUCCESS:
						openPayChannel();
						break;
					case RECHARGE_FAIL:
						initViewPayFail(RECHARGE_FAIL, errorInfo);
						break;
					case NETWORK_ERROR:
						initViewPayFail(NETWORK_ERROR, errorInfo);
						break;
					case PAYCHANNEL_SUCCESS:
						payChannelNotify();
						initViewPaySuccess();
						break;
					case PAYCHANNEL_FAIL:
						initViewPayFail(PAYCHANNEL_FAIL, errorInfo);
						break;
					case INIT_AMOUNT:
						initAmountView();
						break;
					case GETPAYCHANNEL:
						Log.print("GETPAYCHANNEL");
						getPayChannels();
						break;
					// dismissWaitDialog has just cleared waitDialog, so a new dialog is always
					// built here. At most one dialog exists at a time.
					case SHOU_WAITDIALOG:
						if(waitDialog == null){
							waitDialog =new MyProgressDialog(RechargeActivity.this);
							waitDialog.setIndeterminate(true);
						}
						waitDialog.show();
						break;
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			}
		}
		
	};
	
	/**
	 * PayChannelManager calls these methods. They store the notify object and its errorInfo, then
	 * post a code so the follow-up runs on the main thread.
	 */
	PayChannelCallbackListener mPayChannelCallbackListener= new PayChannelCallbackListener(){

		@Override
		public void paySuccess(String payChannelName, PayChannelNotify payChannelNotify) {
			Log.print("PayChannelCallback paySuccess");
			mPayChannelNotify = payChannelNotify;
			errorInfo = mPayChannelNotify.errorInfo;
			mHandler.sendEmptyMessage(PAYCHANNEL_SUCCESS);
		}

		@Override
		public void payFail(String payChannelName, PayChannelNotify payChannelNotify) {
			mPayChannelNotify = payChannelNotify;
			errorInfo = mPayChannelNotify.errorInfo;
			mHandler.sendEmptyMessage(PAYCHANNEL_FAIL);
		}
		
	};
	/**
	 * Posts a message instead of showing the dialog directly, so background code can call it too.
	 */
	private void showWaitDialog(){
		mHandler.sendEmptyMessage(SHOU_WAITDIALOG);
	}
	/**
	 * Clears the field even when no dialog was showing, so the next show always builds a fresh
	 * one.
	 */
	private void dismissWaitDialog(){
		if(waitDialog != null && waitDialog.isShowing()){
			waitDialog.dismiss();
		}
		waitDialog = null;
	}
	/**
	 * A null value encodes as an empty string, so a missing field still sends its key; a null
	 * token gives "&token=".
	 */
	private String urlEncoder(String str) throws UnsupportedEncodingException {
		if (str == null) {
			return "";
		} else {
			return URLEncoder.encode(str, "UTF-8");
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Dismissing here and in onPause keeps a wait dialog from lingering after another screen,
		// such as the failure screen, has covered this one.
		dismissWaitDialog();
	}

	@Override
	public void onPause() {
		dismissWaitDialog();
		super.onPause();
	}

	/**
	 * A stand-alone recharge drops its remote callback entry and destroys the channel manager; a
	 * payment-flow recharge leaves both in place. Clearing the instance makes the handler ignore
	 * late messages.
	 */
	@Override
	public void onDestroy() {
		if(!isFromPay){
			MainService.rechargeRomoteCallbackList.remove(payTag);
		}
		RechargeActivityInstance = null;
		if(!isFromPay && mPayChannelManager != null){
			mPayChannelManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Only the three channel views register this listener. The clicked view's code becomes the
	 * recharge request's payChannel, and the recharge request is sent.
	 */
	@Override
	public void onClick(View v) {
		if(v == payChannel04){
			payChannelSelector = "04";
		}else if(v == payChannel05){
			payChannelSelector = "05";
		}else if(v == payChannel06){
			payChannelSelector = "06";
		}
		mRecharge.payChannel = payChannelSelector;
		recharge();
		
	}

	/**
	 * The price text of channels 04 and 05 turns white while focused and orange otherwise.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if( v == payChannel04){
			if(hasFocus){
				payChannelPrice04.setTextColor(getResources().getColor(R.color.white));
			}else{
				payChannelPrice04.setTextColor(getResources().getColor(R.color.orange));
			}
		}else if(v == payChannel05){
			if(hasFocus){
				payChannelPrice05.setTextColor(getResources().getColor(R.color.white));
			}else{
				payChannelPrice05.setTextColor(getResources().getColor(R.color.orange));
			}
		}
	}

	/**
	 * Installing this one package replaces the channel manager with a newly built one.
	 */
	@Override
	public void appInstallSuccess(String pkgName) {
		if(pkgName.equals("com.torsazo.android")){
			mPayChannelManager = new PayChannelManager(RechargeActivity.this, mHandler, mPayChannelCallbackListener);
		}
	}

	/**
	 * A failed install of the SDK's own package, the same name passed to UpdateManager, runs the
	 * update check again so the update is offered once more.
	 */
	@Override
	public void appInstallFail(String pkgName) {
		if(pkgName.equals("tv.huan.sdk.pay2")){
			isUpdate();
		}
	}

}
