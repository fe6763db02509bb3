/*
 * Runs a one-key payment screen with four panes: a binding QR code, a bound account with pay and
 * unbind buttons, a wait-for-confirmation pane, and a success pane. Intent extras choose the
 * starting pane. Worker threads do all network calls, store results in shared fields such as
 * errorInfo, payUserInfo, image and authStatus, and then send a message code to mHandler, which
 * makes every view change on the main thread. Binding is polled in a loop. Paying goes through
 * authPay and then an AlipayWait dialog that polls the order status. mHandler ignores all messages
 * unless alipayAkeyActivityInstance is set, which onStart does and onStop undoes.
 */
package tv.huan.sdk.pay2.view;

import android.app.Activity;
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
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.AlipayAuthPayResult;
import tv.huan.sdk.pay2.been.AlipayAuthQrcodeResult;
import tv.huan.sdk.pay2.been.AlipayAuthStatusResult;
import tv.huan.sdk.pay2.been.AlipayRevokeAuthResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.PayChannelNotify;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.been.SearchPayOrderDetailResult;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * 支付宝一键支付页面
 */
public class AlipayAkeyActivity extends UserActionBaseActivity implements DialogInterface.OnKeyListener {
	
	private static final String TAG = "AlipayAkeyActivity";
	
	/**刷新按钮*/
	private static final int CUSTOM_BUTTON_FREQUENCY = 0x90;
	/**显示刷新按钮*/
	private static final int DISPLAY_CUSTOM_BUTTON_FREQUENCY = 0x91;
	/**完成扫描点击事件*/
	private static final int USER_FINISH_SCANNING = 0x92;
	/**网络连接错误*/
	private final int NETWORK_ERROR  = 0x10;
	/**订单处理完成“成功”*/
	private final int ORDERCOMPLETED_SUCCESS = 8;
	/**取得图片*/
	private static final int GOT_IMAGE = 0;
	/**取得图片失败*/
	private static final int GOT_IMAGE_ERROR = 1;
	public static final int CUSTOM_BUTTON = 0x3ef;
	/**绑定成功界面中的支付按钮*/
	private static final int CUSTOM_BUTTON_BUTTON_PAY = 0x0b;
	/**绑定成功界面中的解绑按钮*/
	private static final int CUSTOM_BUTTON_BUTTON_BIND = 0x0c;
	/**重新获取二维码*/
	private static final int CUSTOM_BUTTON_BUTTON_OTHER = 0x0d;
	/**"完成绑定"按钮*/
	private static final int CUSTOM_BUTTON_BIND = 0x0e;
	/**绑定状态查询结果*/
	public static final int BIND_FAIL =  0x0002;
	/**
	 * Message codes and button tags share one switch in mHandler, so every value used there must
	 * be distinct. For example, BIND_FAIL is 2, REVOKE_BIND is 5 and ORDERCOMPLETED_SUCCESS is 8,
	 * none of which collide with the button tags from 9 up.
	 */
	public static final int BIND_SUCCESS = 0x0003;
	public static final int SEARCH_SUCCESS = 0x0004;
	protected static final int REVOKE_BIND = 0x0005;
	private static final int ORDER_SUCCESS = 0x0014;
	private static final int ORDER_FAIL = 0x0015;
	/**解绑提示界面中的确认解绑按钮和返回按钮*/
	public static final int CUSTOM_BUTTON_KIND_ONE = 0x0009;
	public static final int CUSTOM_BUTTON_KIND_THREE = 0x000a;
	/**支付完成界面中的退出返回按钮 */
	public static final int CUSTOM_BUTTON_EXIT = 0x3f0;
	/**我知道了按钮*/
	public static final int CUSTOM_BUTTON_DIALOG_I_SEE = 0x3ee;
	/**表示查询次数为3秒查一次，总过查60次*/
	private static final int SEARCH_FREQUENCY = 3000;
	/**初始化欢还支付失败*/
	private static final int INIT_HUANPAY_FAIL = 0x0019;
	/**初始化欢还支付成功,余额不足*/
	private static final int HUAN_AMOUNT_SMALL = 0x0016;
	/**初始化欢还支付成功,余额充足 */
	private static final int HUAN_PAY_SUCCESS =  0x0017;
	/**初始化欢还。进入秒充界面 */
	private static final int HUAN_RECHARGE_ACT = 0x0018;
	/**
	 * Sent when authPay gets the reply "waitUserConfirm". The handler then switches to the pane
	 * whose button confirms the payment.
	 */
	private static final int AUTH_PAY_WAITUSER_CONFIRM = 0x001a;
	/**授权支付成功*/
	protected static final int AUTH_PAY_SUCCESS = 0x000f;
	/**
	 * Number of polling rounds. At 3000 ms per round, 60 rounds last about 180 seconds, plus the
	 * time each status query takes.
	 */
	private static final int SEARCH_TIME = 60;
	/**
	 * Set only just before a BIND_FAIL message, to INIT, WAIT_USER_CONFIRM or CANCLEAUTH. The end
	 * of the loop reads it to choose between the finish-binding button and the refresh button.
	 */
	private String authStatus;
	protected AlipayAuthPayResult alipayAuthPayResult;
	protected AlipayRevokeAuthResult alipayRevokeAuthResult;
	protected AlipayAuthQrcodeResult alipayAuthQrcodeResult;
	private CustomButton customButton_button_pay,customButton_button_pay_s,customButton_button_bind;
	private CustomButton customButton_remove_sure,customButton_exit,customButton__frequency,customButtonISee,customButton__sure_bind;
	private LinearLayout button_pay,button_bind,button_other_bind;
	/**
	 * Filled only on the quick-pay path, where onCreate copies them into payOrderNo and
	 * payUserInfo. The shared methods read only those two fields.
	 */
	private String quick_payUserInfo,quick_payOrderNo;
	private LinearLayout button_remove_bind;
	private LinearLayout button_exit_dialog;
	private LinearLayout exit;
	private Window window;
	/**
	 * Set by parseParameter or from the quick-pay extra. On the channeling path it stays null, and
	 * urlEncoder then sends it as an empty value.
	 */
	private String payOrderNo;
	protected CheckBox checkBox;
	private Dialog dialog;
	private String totalPrice;
	/**
	 * Holds the text before the first "|" of the payUserInfo parameter. Only "true" or "false"
	 * selects a pane.
	 */
	private String isBindAlipay;
	/**
	 * Means different things over time. On the bound pane it is the account text that gets
	 * displayed. On the binding pane it is the source handed to ConnectFactory.getImage.
	 * revokeAuth and authQrcode replace it with a decoded QR address.
	 */
	private String payUserInfo;
	private ImageView imageView;
	private boolean isfrompay;
	protected Bitmap image;
	protected AlipayAuthStatusResult alipayAuthStatusResult;
	protected String errorInfo;
	private Dialog revoke_dialog;
	/**
	 * Static, so it is shared by every instance and every thread. searchAuthStatus resets it at
	 * the start of each call and returns it, so the loop thread and the finish-binding thread
	 * write the same flag.
	 */
	private static boolean returnBoolean = false;
	private SearchPayOrderDetailResult mSearchPayOrderDetailResult;
	private SearchPayOrderResult mSearchPayOrderResult;
	private TextView ver_code;
	private InitHuanPayResult initHuanPayResult;
	private String parameter;
	private boolean isquickpay;
	private boolean isChanneLing;
	/**
	 * Null whenever no progress dialog exists. showWaitDialog creates it lazily, and
	 * dismissWaitDialog sets it back to null.
	 */
	private MyProgressDialog waitDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Joining both static lists lets other screens finish this one together with the rest of
		// the flow. onKeyDown here finishes everything in exitPayActivityList on back.
		HuanPay2Application.exitPayActivityList.add(AlipayAkeyActivity.this);
		HuanPay2Application.exitRechargeActivityList.add(AlipayAkeyActivity.this);
		setContentView(R.layout.ali_one_payment);
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		// Read before branching, because payOrRechargeSuccess needs it on the channeling path to
		// choose between the success pane and initData.
		isfrompay = getIntent().getBooleanExtra("isfrompay", false);
		isChanneLing = getIntent().getBooleanExtra("isChanneLing", false);
		if(!isChanneLing){
			String payParameter = getIntent().getStringExtra("payParameter");
			isquickpay = getIntent().getBooleanExtra("isquickpay", false);
			quick_payOrderNo = getIntent().getStringExtra("payOrderNo");
			quick_payUserInfo = getIntent().getStringExtra("payUserInfo");
			if(!isquickpay){
				// parseParameter must run before the labels are filled, because it sets
				// totalPrice, payOrderNo, isBindAlipay and payUserInfo. payParameter must be
				// non-null here, since parseParameter splits it directly.
				parseParameter(payParameter);
				if(HuanPay2Application.isRechargeClick){
					((TextView)findViewById(R.id.app_name_apliy)).setText("充值金额：");
					((TextView)findViewById(R.id.textView_app_name_apliy)).setText(HuanPay2Application.rechargeAmount+"欢币");
				}else{
					((TextView)findViewById(R.id.app_name_apliy)).setText("商品名称：");
					((TextView)findViewById(R.id.textView_app_name_apliy)).setText(HuanPay2Application.productName+"");
				}
				((TextView)findViewById(R.id.alipay_totalprice_apliy)).setText(getResources().getString(R.string.pay_amount, totalPrice));//设置商品总价
				// Only the exact strings "true" and "false" choose a pane. If payUserInfo was
				// absent, isBindAlipay is null and no pane is shown.
				if("true".equals(isBindAlipay)){
					initViewBindSuccess();
				}else if("false".equals(isBindAlipay)){
					initPay();
					showFirstDialog();
				}
			}else{
				((TextView)findViewById(R.id.app_name_apliy)).setText("商品名称：");
				((TextView)findViewById(R.id.textView_app_name_apliy)).setText(HuanPay2Application.productName+"");
				((TextView)findViewById(R.id.alipay_totalprice_apliy)).setText(getResources().getString(R.string.pay_amount, HuanPay2Application.mInitPayResult.orderAmount));//设置商品总价
				// The shared methods authPay and initView_waituser_confirm read payOrderNo and
				// payUserInfo, so the quick-pay extras are copied into those fields before the
				// pane is built.
				payOrderNo = quick_payOrderNo;
				payUserInfo = quick_payUserInfo;
				initView_waituser_confirm();
				
			}
		}else{
			// payAmount only fills the price label. On this path payOrderNo and isBindAlipay are
			// never set.
			String payAmount = getIntent().getStringExtra("payAmount");
			if(HuanPay2Application.isRechargeClick){
				((TextView)findViewById(R.id.app_name_apliy)).setText("充值金额：");
				((TextView)findViewById(R.id.textView_app_name_apliy)).setText(HuanPay2Application.rechargeAmount+"欢币");
			}else{
				((TextView)findViewById(R.id.app_name_apliy)).setText("商品名称：");
				((TextView)findViewById(R.id.textView_app_name_apliy)).setText(HuanPay2Application.productName+"");
			}
			((TextView)findViewById(R.id.alipay_totalprice_apliy)).setText(getResources().getString(R.string.pay_amount, payAmount));//设置商品总价
			// On the channeling path isBindAlipay is never parsed, so neither branch runs here, and
			// payOrRechargeSuccess decides the screen.
			if("true".equals(isBindAlipay)){
				initViewBindSuccess();
			}else if("false".equals(isBindAlipay)){
				initPay();
				showFirstDialog();
			}
			// Hides every pane first, then either shows success, hands over to another activity,
			// or starts initData on a worker thread.
			payOrRechargeSuccess();	
		}
	}

	/**
	 * Shows the account and a "完成支付" button tagged AUTH_PAY_SUCCESS. Pressing it reaches the same
	 * handler case as a successful authPay, which opens the AlipayWait polling dialog.
	 */
	protected void initView_waituser_confirm() {
		findViewById(R.id.ali_one_payment_pay).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_bindling_success1).setVisibility(View.VISIBLE);
		findViewById(R.id.ali_one_payment_bindling_success2).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_success).setVisibility(View.GONE);
		//完成支付
		button_pay = (LinearLayout) findViewById(R.id.LinearLayout_finish_pay_button_ali_one_payment_2);
		// The pane can be built more than once: at creation on quick pay, and again after
		// AUTH_PAY_WAITUSER_CONFIRM. Clearing the container keeps only one button in it.
		button_pay.removeAllViews();
		customButton_button_pay_s = new CustomButton(this, mHandler, "完成支付", HuanPay2Application.button_width, 
				HuanPay2Application.button_height,26,HuanPay2Application.density);
		customButton_button_pay_s.setTag(AUTH_PAY_SUCCESS);
		button_pay.addView(customButton_button_pay_s);
		customButton_button_pay_s.setSelected(true);
		customButton_button_pay_s.setFocusable(true);
		customButton_button_pay_s.requestFocus();
		
		TextView bind_id = (TextView) findViewById(R.id.textView_account_ali_one_payment_1);
		bind_id.setText(payUserInfo);
		
	}
 
	/**
	 * ismall true means the order is paid: a "返回商户" button appears and the remote pay or recharge
	 * callback is told "success". ismall false means the recharge succeeded but the balance is too
	 * small: a countdown runs and HUAN_RECHARGE_ACT then opens the recharge screen.
	 */
	private void initSuccess(final boolean ismall){
		SharedPreferences sp = getSharedPreferences("HuanPay_Shared", Context.MODE_PRIVATE);
		sp.getString( "Recent_SuccessType_Key", "00");
		// commit writes synchronously, so "08" is stored as the latest success type before the
		// pane appears.
		sp.edit().putString( "Recent_SuccessType_Key", "08" ).commit();
		findViewById(R.id.ali_one_payment_success).setVisibility(View.VISIBLE);
		if(ismall){
			// Reports channel "08-01" with result "1" (success). Only the paid case reports here.
			UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "08-01", null, UserAcionManager.getFormatCurrentTime(enterTime), null, "1");
			findViewById(R.id.button1).setVisibility(View.VISIBLE);
			exit = (LinearLayout) findViewById(R.id.button1);
			CustomButton customButton = new CustomButton(this, mHandler, "返回商户", HuanPay2Application.button_width, 
					HuanPay2Application.button_height,26,HuanPay2Application.density);
			customButton.setTag(CUSTOM_BUTTON_EXIT);
			exit.addView(customButton);
			customButton.setSelected(true);
			customButton.setFocusable(true);
			customButton.requestFocus();
		}else{
			findViewById(R.id.button1).setVisibility(View.GONE);
		}
		final TextView second = (TextView) findViewById(R.id.alipay_success_second);
		// The countdown loop runs only when ismall is false. Each tick posts the text to the main
		// thread and then sleeps 1000 ms. Four ticks show 3, 2, 1 and 0, so HUAN_RECHARGE_ACT is
		// sent about four seconds after the pane appears.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(!ismall){
					for(int i = 3;i >= 0; i--){
						final int j = i; 
						try {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									StringBuffer sb = new StringBuffer();
									sb.append("系统将在");
									sb.append("<font color=#80171b size=100> "+j+" </font>");
									if(ismall){
										sb.append("秒后返回请求页面");
									}else{
										sb.append("秒后跳转到充值界面");
									}
									second.setText(Html.fromHtml(sb.toString()));
								}
							});
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if(!ismall){
					mHandler.sendEmptyMessage(HUAN_RECHARGE_ACT);
				}else{
					try {
						// payorRecharge chooses which remote callback list to use, and payTag
						// selects the entry. A RemoteException is only logged, and the pane stays
						// as it is.
						if("pay".equals(HuanPay2Application.payorRecharge)){
							MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
						}else{
							MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				PayChannelNotify payChannelNotify = new PayChannelNotify();
				payChannelNotify.payOrderNo = payOrderNo;
				payChannelNotify.errorInfo = errorInfo;
			}
		}).start();
	} 

	/**初始化界面为绑定成功界面成功界面*/
	protected void initViewBindSuccess(){
		// Shows the bound-account pane. It rebuilds the pay and unbind buttons and gives focus to
		// pay. onKeyDown moves focus between the two with the left and right keys.
		// button_other_bind is cleared and left empty.
		findViewById(R.id.ali_one_payment_pay).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_bindling_success1).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_bindling_success2).setVisibility(View.VISIBLE);
		findViewById(R.id.ali_one_payment_success).setVisibility(View.GONE);
		button_pay = (LinearLayout) findViewById(R.id.button_pay);
		button_bind = (LinearLayout) findViewById(R.id.button_remove_bind);
		button_other_bind = (LinearLayout) findViewById(R.id.button_other_bind);
		button_pay.removeAllViews();
		button_bind.removeAllViews();
		button_other_bind.removeAllViews();
		customButton_button_pay = new CustomButton(this, mHandler, "支付", HuanPay2Application.button_width, 
				HuanPay2Application.button_height,26,HuanPay2Application.density);
		customButton_button_pay.setTag(CUSTOM_BUTTON_BUTTON_PAY);
		button_pay.addView(customButton_button_pay);
		customButton_button_pay.setSelected(true);
		customButton_button_pay.setFocusable(true);
		customButton_button_pay.requestFocus();
		
		customButton_button_bind = new CustomButton(this, mHandler, "解除绑定", HuanPay2Application.button_width, 
				HuanPay2Application.button_height,26,HuanPay2Application.density);
		customButton_button_bind.setTag(CUSTOM_BUTTON_BUTTON_BIND);
		button_bind.addView(customButton_button_bind);
		
		TextView user_id_apliy = (TextView) findViewById(R.id.user_id_apliy);
		TextView bind_id = (TextView) findViewById(R.id.bind_id);
		user_id_apliy.setText(HuanPay2Application.userId);
		bind_id.setText(payUserInfo);
	}
	
	/**绑定成功后点击解绑出现的提示界面*/
	protected void showRevokeAuthDialog() {
		// Every call builds a new dialog and new buttons. The activity itself is the key listener,
		// so onKey decides focus moves and blocks back. The tags route "确认解绑" to
		// dismiss-and-revoke and "返回" to dismiss only.
		revoke_dialog = new Dialog(this);
		// 去除dialog界面的标题栏
		revoke_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		revoke_dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		revoke_dialog.setContentView(R.layout.show_alipay_remove_bind_dialog);
		window = revoke_dialog.getWindow(); 
		window.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Assigning flags replaces every existing window flag with KEEP_SCREEN_ON. DIM_BEHIND is
		// added back separately before show.
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wl.alpha = 1.0f;
		window.setAttributes(wl);
		TextView show_alipay = (TextView) window.findViewById(R.id.textView_alipay_account_show_alipay_pay_sure_dialog);
		button_remove_bind = (LinearLayout) window.findViewById (R.id.button_remove_bind);
		button_exit_dialog = (LinearLayout) window.findViewById (R.id.button_exit_dialog);
		revoke_dialog.setOnKeyListener(this);
		show_alipay.setText(payUserInfo);
		revoke_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		revoke_dialog.show();
		customButton_remove_sure = new CustomButton(this, mHandler, "确认解绑", HuanPay2Application.button_width, 
				HuanPay2Application.button_height,26,HuanPay2Application.density);
		customButton_remove_sure.setTag(CUSTOM_BUTTON_KIND_ONE);
		button_remove_bind.addView(customButton_remove_sure);
		customButton_remove_sure.setSelected(true);
		customButton_remove_sure.setFocusable(true);
		customButton_remove_sure.requestFocus();
		customButton_exit = new CustomButton(this, mHandler, "返回", HuanPay2Application.button_width, 
				HuanPay2Application.button_height,26,HuanPay2Application.density);
		customButton_exit.setTag(CUSTOM_BUTTON_KIND_THREE);
		button_exit_dialog.addView(customButton_exit);
	}


	/**
	 * Non-null only between onStart and onStop. mHandler uses it to ignore messages while the page
	 * is hidden, and the loop uses it to tell a hide-stop from a bind-stop.
	 */
	private static AlipayAkeyActivity alipayAkeyActivityInstance;
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Only the page number is updated. The new intent's extras are not read, so the screen
		// keeps its current pane.
		setPageNo("zfbyxp01");
	}
	/**初始化支付宝界面*/
	private void initPay(){
		// Shows the binding pane. Both the finish-binding and refresh buttons start hidden, and
		// the loop's final answer decides which one appears. Every call starts a new image load
		// and a new polling thread, so a caller must clear isLoopSearch first, or the new loop
		// exits at once.
		findViewById(R.id.ali_one_payment_pay).setVisibility(View.VISIBLE);
		findViewById(R.id.ali_one_payment_bindling_success1).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_bindling_success2).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_success).setVisibility(View.GONE);
		LinearLayout button_hit_finish = (LinearLayout) findViewById(R.id.button_hit_finish);
		button_hit_finish.removeAllViews();
		customButton__sure_bind = new CustomButton(this, mHandler, "完成绑定", HuanPay2Application.button_width, 
				HuanPay2Application.button_height-13,26,HuanPay2Application.density);
		customButton__sure_bind.setTag(CUSTOM_BUTTON_BIND);
		button_hit_finish.addView(customButton__sure_bind);
		customButton__sure_bind.setVisibility(View.GONE);
		
		//刷新按钮
		LinearLayout button_frequency = (LinearLayout) findViewById(R.id.button_frequency);
		button_frequency.removeAllViews();
		customButton__frequency = new CustomButton(this, mHandler, "刷新", HuanPay2Application.button_width, 
				HuanPay2Application.button_height-13,26,HuanPay2Application.density);
		customButton__frequency.setTag(CUSTOM_BUTTON_FREQUENCY);
		button_frequency.addView(customButton__frequency);
		customButton__frequency.setVisibility(View.GONE);
		imageView = (ImageView) findViewById(R.id.ali_one_payment_imageView);
		loadImageQR();
		loopSearchAuthStatus();
	}
	/**是否页面被销毁，如果销毁，则退出循环 查询*/
	private boolean isLoopSearch = false;
	/**循环查询因页面不可见而退出，onStart时重新开始*/
	private boolean isLoopStopped = false;
	
	/**页面不可见时停止循环查询*/
	@Override
	protected void onStop() {
		super.onStop();
		// isLoopSearch is only read by the status loop. Setting it here ends polling at the next
		// iteration, and onStart restarts the loop while the binding QR pane still shows.
		isLoopSearch = true;
		// While this is null, mHandler drops every message, including replies from threads still
		// running. Those replies are lost, not queued.
		alipayAkeyActivityInstance = null;
		// Reports the time the page became hidden, with no result value.
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "08-01", null, null, UserAcionManager.getFormatCurrentTime(invisibleTime), null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared before the loop check so that a restarted loop does not exit on its first round.
		isLoopSearch = false;
		alipayAkeyActivityInstance = this;
		// Polling resumes only if it stopped because the page was hidden and the binding pane is
		// still visible. After a bind success, or on another pane, nothing restarts.
		if(isLoopStopped && findViewById(R.id.ali_one_payment_pay).getVisibility() == View.VISIBLE){
			isLoopStopped = false;
			loopSearchAuthStatus();
		}
		// The hint image is passed to ImageLoader as the resource id turned into a string.
		ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.ali_one_payment_hint), (ImageView) findViewById(R.id.imageView5), true);
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "08-01", null, UserAcionManager.getFormatCurrentTime(enterTime), null, null);
	}

	/**取像图片*/
	private void loadImageQR() {
		Log.e(TAG, "加载二维码图片！");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. No bytes, or bytes that BitmapFactory cannot decode,
				// both lead to GOT_IMAGE_ERROR. The decoded bitmap is left in the shared image
				// field for the handler to read.
				byte[] data = ConnectFactory.getImage(payUserInfo);
				if(data == null){
					mHandler.sendEmptyMessage(GOT_IMAGE_ERROR);
				}else{
					image = BitmapFactory.decodeByteArray(data, 0,data.length);
					if(image == null){
						mHandler.sendEmptyMessage(GOT_IMAGE_ERROR);
					}else{
						mHandler.sendEmptyMessage(GOT_IMAGE);
					}
				}
			}
		}).start();
	}

	/**查询绑定状态信息*/
	protected boolean searchAuthStatus() {
		Log.e(TAG, "查询绑定状态！");
		// Called from the loop thread and from the finish-binding thread, never from the main
		// thread, because it makes a blocking network call.
		returnBoolean = false;
		StringBuffer parameter = null;
		try {
			parameter = new StringBuffer();
			// A null validateType also passes this test and is sent as "validateType=&", because
			// urlEncoder turns null into an empty string.
			if(!"".equals(HuanPay2Application.validateType)){
				parameter.append("validateType=" + urlEncoder(HuanPay2Application.validateType) + "&");
			}
			parameter.append("accountID=" + urlEncoder(HuanPay2Application.accountID));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// parameter cannot be null at this point, because the StringBuffer is created before any
		// encoding call that could throw.
		alipayAuthStatusResult = ConnectFactory.getInstance().alipayPayAction_authStatus(parameter.toString());
		if (alipayAuthStatusResult == null) {
			errorInfo = getString(R.string.network_error);
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			return false;
		} else {
			errorInfo = alipayAuthStatusResult.errorInfo;
			// INIT, WAIT_USER_CONFIRM and CANCLEAUTH store the status and send BIND_FAIL.
			// COMPLATE_AUTH sends BIND_SUCCESS and returns true. Any other status sends nothing
			// and returns false. A non-success reply sends NETWORK_ERROR but still returns false,
			// so the loop keeps polling.
			if (alipayAuthStatusResult.respResult.equals("success")) {
				if (alipayAuthStatusResult.authStatus.equals("INIT") || alipayAuthStatusResult.authStatus.equals("WAIT_USER_CONFIRM") || alipayAuthStatusResult.authStatus.equals("CANCLEAUTH")) {
					authStatus = alipayAuthStatusResult.authStatus;
					mHandler.sendEmptyMessage(BIND_FAIL);
				} else if (alipayAuthStatusResult.authStatus.equals("COMPLATE_AUTH")) {
					mHandler.sendEmptyMessage(BIND_SUCCESS);
					returnBoolean = true;
				}
			} else {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
			return returnBoolean;
		}

	}
	/**循环查询绑定状态*/
	private void loopSearchAuthStatus() {
		// Each round sleeps first and then queries, so the first query happens about 3 s after
		// start. An exception is logged and the round still counts toward the 60.
		Log.e(TAG, "每五秒查询一次绑定状态，查询3分钟");
		Thread threadLoop = new Thread(new Runnable() {

			@Override
			public void run() {
				for(int i = 0; i < SEARCH_TIME; i++){
					if(isLoopSearch){
						Log.e(TAG, "退出循环查询绑定状态");
						// Only an exit while the page is hidden is resumed; BIND_SUCCESS also ends the loop.
						isLoopStopped = alipayAkeyActivityInstance == null;
						return;
					}else{
						try {
							Log.e(TAG, "查询绑定状态查询次数：--->" + i);
							Thread.sleep(SEARCH_FREQUENCY);
							if(searchAuthStatus()){
								Log.e(TAG, "查询绑定状态完成查询：--->" +i);
								return;
							}
						} catch (Exception e) {
							Log.e(TAG, "错误");
						}
						
					}
				}
				// authStatus is set only by a BIND_FAIL answer. If every query failed or returned
				// another status, it is still null and counts as not scanned.
				if ("WAIT_USER_CONFIRM".equals(authStatus)){
					Log.e(TAG, "查询结束，用户已扫描二维码");
					// The user scanned but did not confirm, so the handler shows the
					// finish-binding button in place of refresh.
					mHandler.sendEmptyMessage(USER_FINISH_SCANNING);
				} else {
					Log.e(TAG, "查询结束，用户未扫描二维码");
					// Reached after 60 rounds with no COMPLATE_AUTH and no scan. The handler shows
					// a timeout image and the refresh button.
					mHandler.sendEmptyMessage(DISPLAY_CUSTOM_BUTTON_FREQUENCY);
				}
			}
		});
		threadLoop.start();
	}

	/**查询订单*/
	private void SearchPayOrder() {
		// Runs on a worker thread after a bind success. The account shown is the decoded text
		// after the first "|" of the reply's payUserInfo; for example, "x|a%20b" gives "a b".
		Log.e(TAG, "SearchPayOrder");
		StringBuffer parameter = null;
		try {
			parameter = new StringBuffer();
			parameter.append("payOrderNo=" + urlEncoder(payOrderNo));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mSearchPayOrderDetailResult = ConnectFactory.getInstance().searchPayOrderDetail(parameter.toString());
		if (mSearchPayOrderDetailResult == null) {
			mSearchPayOrderDetailResult = new SearchPayOrderDetailResult();
			mSearchPayOrderDetailResult.errorInfo = getString(R.string.network_error);
			errorInfo = mSearchPayOrderDetailResult.errorInfo;
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			return;
		} 
		// A reply whose signature check failed is treated as a network error, with the
		// sign-failure message.
		if(!mSearchPayOrderDetailResult.signSuccess){
			errorInfo = getString(R.string.confirm_sign_fail);
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			return;
		}
		errorInfo = mSearchPayOrderDetailResult.errorInfo;
		if (mSearchPayOrderDetailResult.isSuccess) {
			payUserInfo = URLDecoder.decode(mSearchPayOrderDetailResult.payUserInfo.split("\\|")[1]);
			mHandler.sendEmptyMessage(SEARCH_SUCCESS);
		}else if("orderCompleted".equals(mSearchPayOrderDetailResult.respResult)){
			errorInfo = "订单已经完成！";
			mHandler.sendEmptyMessage(ORDERCOMPLETED_SUCCESS);
		}else {
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		}
	}

	/**解绑*/
	protected void revokeAuth() {
		// The progress dialog is shown on the calling thread before the worker starts. Every
		// outcome message the worker sends (REVOKE_BIND or NETWORK_ERROR) dismisses it in the
		// handler.
		showWaitDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SignFactory sf = SignFactory.getInstance();
				String sign = sf.signRevokeAuth(HuanPay2Application.validateType,HuanPay2Application.accountID);//validateType
				StringBuffer parameter = null;
				try {
					parameter = new StringBuffer();
					if(!"".equals(HuanPay2Application.validateType)){
						parameter.append("validateType=" + urlEncoder(HuanPay2Application.validateType) + "&");
					}
					parameter.append("accountID=" + urlEncoder(HuanPay2Application.accountID));
					parameter.append("&sign=" + urlEncoder(sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				alipayRevokeAuthResult = ConnectFactory.getInstance().alipayPayAction_RevokeAuth(parameter.toString());
				if (alipayRevokeAuthResult == null) {
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}else{
					if(!alipayRevokeAuthResult.signSuccess){
						errorInfo = getString(R.string.confirm_sign_fail);
						mHandler.sendEmptyMessage(NETWORK_ERROR);
						return;
					}
					errorInfo = alipayRevokeAuthResult.errorInfo;
					if (alipayRevokeAuthResult.respResult.equals("success")) {
						// The decoded qrcodeUrl becomes the QR source, and REVOKE_BIND then
						// rebuilds the binding pane, which loads it.
						payUserInfo = URLDecoder.decode(alipayRevokeAuthResult.qrcodeUrl);
						mHandler.sendEmptyMessage(REVOKE_BIND);
					}
					else {
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
				}
				
			}
		}).start();
	}
	/**重新获取绑定二维码*/
	protected void authQrcode() {
		// Asks for a fresh binding QR code without unbinding. It signs with the same inputs as
		// revokeAuth and sends REVOKE_BIND on success, reusing that rebuild path. Unlike
		// revokeAuth, it shows no progress dialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SignFactory sf = SignFactory.getInstance();
				String sign = sf.signRevokeAuth(HuanPay2Application.validateType,HuanPay2Application.accountID);//validateType
				StringBuffer parameter = null;
				try {
					parameter = new StringBuffer();
					if(!"".equals(HuanPay2Application.validateType)){
						parameter.append("validateType=" + urlEncoder(HuanPay2Application.validateType) + "&");
					}
					parameter.append("accountID=" + urlEncoder(HuanPay2Application.accountID));
					parameter.append("&sign=" + urlEncoder(sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				alipayAuthQrcodeResult = ConnectFactory.getInstance().alipayPayAction_authQrcode(parameter.toString());
				if (alipayAuthQrcodeResult == null) {
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}else{
					if(!alipayAuthQrcodeResult.signSuccess){
						errorInfo = getString(R.string.confirm_sign_fail);
						mHandler.sendEmptyMessage(NETWORK_ERROR);
						return;
					}
					errorInfo = alipayAuthQrcodeResult.errorInfo;
					if (alipayAuthQrcodeResult.respResult.equals("success")) {
						payUserInfo = URLDecoder.decode(alipayAuthQrcodeResult.qrcodeUrl);
						mHandler.sendEmptyMessage(REVOKE_BIND);
					}
					else {
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
				}
				
			}
		}).start();
	}
	/**授权支付*/
	protected void authPay( ) {
		// The reply maps as follows: "success" sends AUTH_PAY_SUCCESS and opens the polling
		// dialog, "waitUserConfirm" sends the confirm pane, "orderCompleted" sends the completed
		// screen, and anything else sends NETWORK_ERROR.
		showWaitDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SignFactory sf = SignFactory.getInstance();
				String sign = sf.signAlipayPay(payOrderNo);
				StringBuffer parameter = null;
				try {
					parameter = new StringBuffer();
					parameter.append("payOrderNo=" + urlEncoder(payOrderNo));
					parameter.append("&sign=" + urlEncoder(sign));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				alipayAuthPayResult = ConnectFactory.getInstance().alipayPayAction_AuthPay(parameter.toString());
				if (alipayAuthPayResult == null) {
					errorInfo = getString(R.string.network_error);
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}else{
					if(!alipayAuthPayResult.signSuccess){
						errorInfo = getString(R.string.confirm_sign_fail);
						mHandler.sendEmptyMessage(NETWORK_ERROR);
						return;
					}
					errorInfo = alipayAuthPayResult.errorInfo;
					if (alipayAuthPayResult.respResult.equals("success")) {
						mHandler.sendEmptyMessage(AUTH_PAY_SUCCESS);
					}else if(alipayAuthPayResult.respResult.equals("waitUserConfirm")){
						mHandler.sendEmptyMessage(AUTH_PAY_WAITUSER_CONFIRM);
					}else if(alipayAuthPayResult.respResult.equals("orderCompleted")){
						mHandler.sendEmptyMessage(ORDERCOMPLETED_SUCCESS);
					}
					else {
						mHandler.sendEmptyMessage(NETWORK_ERROR);
					}
				}
				
			}
		}).start();
	}
	
	protected void payOrRechargeSuccess(){
		// All four panes are hidden first, so a hand-off to another screen or initData's result
		// decides what is shown next.
		findViewById(R.id.ali_one_payment_pay).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_bindling_success1).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_bindling_success2).setVisibility(View.GONE);
		findViewById(R.id.ali_one_payment_success).setVisibility(View.GONE);
		if(isfrompay){
			// A non-empty rechargeInfo, copied from the order query in ORDER_SUCCESS, sends the
			// user to RechargeGiveSuccessActivity. Calling finish does not stop this method, so
			// startActivity still runs.
			if(HuanPay2Application.rechargeInfo!=null&&!"".equals(HuanPay2Application.rechargeInfo)){
					finish();
					Intent intent = new Intent(this,RechargeGiveSuccessActivity.class);
					startActivity(intent);
			}else{
				((TextView)findViewById(R.id.TextView05)).setText("支付成功！");
				initSuccess(true);
			}
		}else{
			// When the flow did not start from a pay, initData runs on a worker thread behind the
			// progress dialog.
			showWaitDialog();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					initData();
				}
			}).start();
			
		}
	}
	private void initData() {
		ConnectFactory connectFactory = ConnectFactory.getInstance();
		// Requires HuanPay2Application.mInitPayResult to be set. The result is stored globally
		// even when null, and accountBalance is updated only when a reply arrives.
		parameter = "orderNo="+ HuanPay2Application.mInitPayResult.orderNo;
		initHuanPayResult = connectFactory.initHuanPay(parameter);
		HuanPay2Application.mInitHuanPayResult=initHuanPayResult;
		if(initHuanPayResult!=null){
			HuanPay2Application.accountBalance = initHuanPayResult.accountBalance;
		}
		if(initHuanPayResult==null){
			errorInfo = getString(R.string.network_error);
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		}else {
			errorInfo = initHuanPayResult.errorInfo;
			// isSuccess maps to HUAN_AMOUNT_SMALL (recharged but short, then the countdown to the
			// recharge screen), "orderCompleted" maps to HUAN_PAY_SUCCESS, and anything else maps
			// to INIT_HUANPAY_FAIL.
			if (initHuanPayResult.isSuccess) {
				mHandler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
			}else{
				if("orderCompleted".equals(initHuanPayResult.respResult)){
					mHandler.sendEmptyMessage(HUAN_PAY_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(INIT_HUANPAY_FAIL);
				}
			}
		}
	
		
	}

	protected void initchanneling() {
		// Opens the channel-selection screen. This activity is not finished and stays in the back
		// stack.
		Intent intent = new Intent(this,PayChannelingActivity.class);
		startActivity(intent);
	}
	/**第 一次弹出的说明*/
	private void showFirstDialog() {
		// The dialog appears on every visit until the user ticks the box and presses "我知道了". The
		// handler then stores the flag, and later visits skip the dialog.
		boolean isShownDialog = PreferenceUtils.readLoginInfo("isShownAlipay_aKey", false);
		if (!isShownDialog) {
			HuanPay2Application.appContext = this;
			dialog = new Dialog(this);
			// 去除dialog界面的标题栏
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
			dialog.setContentView(R.layout.show_first_alipay_akey_dialog);
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wl.alpha = 0.95f;
			window.setAttributes(wl);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
			checkBox = (CheckBox) window.findViewById(R.id.checkBox);
			LinearLayout linearLayoutCustomButtonISee = (LinearLayout) window.findViewById (R.id.button);
			customButtonISee = new CustomButton(this, mHandler, "我知道了", HuanPay2Application.button_width, 
					HuanPay2Application.button_height,30,HuanPay2Application.density);
			customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);
			linearLayoutCustomButtonISee.addView(customButtonISee);
			customButtonISee.setSelected(true);
			customButtonISee.setFocusable(true);
			customButtonISee.requestFocus();

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{  
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					Log.e(TAG, "Dialog onKey");    
					// Back cancels the dialog and also finishes this activity, leaving the payment
					// screen entirely.
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){
						dialog.cancel();
						finish();
						Log.e(TAG, "Dialog KEYCODE_BACK  ACTION_DOWN");
						return true;
					}
					// Right moves focus from the button to the checkbox, and left moves it back.
					// setSelected follows focus so the button's look matches. Other keys return
					// false and keep their default handling.
					if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
						if(customButtonISee.hasFocus()){
							customButtonISee.setSelected(false);
							checkBox.setFocusable(true);
							checkBox.requestFocus();
							return true;
						}
					}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
						if(checkBox.hasFocus()){
							customButtonISee.setSelected(true);
							customButtonISee.setFocusable(true);
							customButtonISee.requestFocus();
							return true;
						}
					}
					return false;
				} 
			});
		}

	}
	private void parseParameter(String payParameter){
		Log.print(payParameter);
		// Splits on "&", then on "=". Pairs with no value are skipped. A value containing "="
		// keeps only the text before the second "="; for example, "payAmount=1=2" gives "1".
		String[] parameters = payParameter.split("&");
		for (String string : parameters) {
			String[] value = string.split("=");
			if (value.length >= 2) {
				if (value[0].equals("payOrderNo")){
					payOrderNo = value[1];
				}else if(value[0].equals("payAmount")){
					totalPrice = value[1]; 
				}else if(value[0].equals("payUserInfo")){
					// A non-empty payUserInfo must contain "|", or payString[1] throws. For
					// example, "false|a%20b" gives isBindAlipay "false" and payUserInfo "a b".
					if(!value[1].equals("")){
						String[] payString = value[1].split("\\|");
						isBindAlipay = payString[0];
						payUserInfo = URLDecoder.decode(payString[1]);
						Log.print("payString[0]"+payString[0]+"payUserInfo-->"+payUserInfo);
					}
				}
			}
			
		}
	}
	
	private boolean SearchPayOrder_pay() {
		// Returns true once an outcome message has been sent: a network error, a failed query, or
		// status 01, 02 or 03. It returns false only for a successful query with any other status,
		// so AlipayWait keeps polling.
		boolean res = false;
		StringBuffer parameter = null;
		try {
			parameter = new StringBuffer();
			parameter.append("payOrderNo="+urlEncoder(payOrderNo));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mSearchPayOrderResult = ConnectFactory.getInstance().searchPayOrder(parameter.toString());
		if(mSearchPayOrderResult == null){
			mSearchPayOrderResult = new SearchPayOrderResult();
			mSearchPayOrderResult.errorInfo = getString(R.string.network_error);
			errorInfo = mSearchPayOrderResult.errorInfo;
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			res = true;
		}else{
			errorInfo = mSearchPayOrderResult.errorInfo;
			if(mSearchPayOrderResult.isSuccess){
				/**支付状态（01-失败,02-成功，03-超时）*/
				if(mSearchPayOrderResult.payOrderStatus.equals("01")){
					errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
					res = true;
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}else if(mSearchPayOrderResult.payOrderStatus.equals("02")){
					mHandler.sendEmptyMessage(ORDER_SUCCESS);
					res = true;
				}else if(mSearchPayOrderResult.payOrderStatus.equals("03")){
					errorInfo = mSearchPayOrderResult.payOrderErrorInfo;
					mHandler.sendEmptyMessage(NETWORK_ERROR);
					res = true;
				}
			}else{
					/** 查询失败*/
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				res = true;
			}
		
		}
		return res;
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, including button tags and worker replies, is dropped while the page
			// is not between onStart and onStop.
			if(alipayAkeyActivityInstance ==null){
				return;
			}
			switch (msg.what) {
			case GOT_IMAGE:
				// The null check covers an image field that was recycled or replaced by a later
				// load.
				if (image != null) {
					findViewById(R.id.ali_one_payment_progressBar).setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(image);
					imageView.invalidate();
				}
				break;
			case GOT_IMAGE_ERROR:
				findViewById(R.id.ali_one_payment_progressBar).setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.alipay_qr_code_error), imageView, true);
				break;
			case CUSTOM_BUTTON_BUTTON_PAY:
				authPay();
				break;
			case CUSTOM_BUTTON_BUTTON_BIND:
				showRevokeAuthDialog();
				break;
			case CUSTOM_BUTTON_BUTTON_OTHER:
				authQrcode();
				break;
			case CUSTOM_BUTTON_KIND_THREE:
				// revoke_dialog was built by showRevokeAuthDialog, which is the only code that
				// creates buttons with these two tags.
				revoke_dialog.dismiss();
				break;
			case CUSTOM_BUTTON_KIND_ONE:
				revoke_dialog.dismiss();
				revokeAuth();// 解除绑定
				break;
			case CUSTOM_BUTTON_BIND://完成绑定按钮，查询绑定状态
				// Reports channel "08-01" with action value "1" and the entry time.
				UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "08-01", "1", UserAcionManager.getFormatCurrentTime(enterTime), null, null);
				// The network query runs on its own thread, as the loop calls the same method from
				// a worker thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						searchAuthStatus();
					}
				}).start();
				break;
			case REVOKE_BIND: // 解除绑定成功
				Log.e(TAG, "解除绑定成功！");
				// Cleared so the polling loop started by initPay does not exit on its first round.
				isLoopSearch = false;
				dismissWaitDialog();
				initPay();// 自动绑定界面
				// Shown after initPay so the progress bar stays up until the new QR image's
				// GOT_IMAGE or GOT_IMAGE_ERROR arrives.
				findViewById(R.id.ali_one_payment_progressBar).setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				break;
			case NETWORK_ERROR:
				dismissWaitDialog();
				Log.e(TAG, "网络错误！");
				try {
					// Network and sign failures open PayFailActivity with canback "false". The
					// error text is whatever the worker last stored in errorInfo.
					initViewPayFail(msg.what, errorInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case CUSTOM_BUTTON_DIALOG_I_SEE:
				dialog.dismiss();
				// The "never show again" flag is written only when the box is ticked. Otherwise
				// the dialog returns on the next visit.
				if (checkBox.isChecked()) {
					PreferenceUtils.writeLoginInfo("isShownAlipay_aKey", true);
				}
				break;
			case BIND_SUCCESS:// 绑定成功 查询账户信息
				dismissWaitDialog();
				// Setting isLoopSearch also stops any other polling thread at its next round. The
				// order detail is then fetched off the main thread.
				isLoopSearch = true;
				showToast("绑定成功！");
				Log.e(TAG, "绑定成功！");
				new Thread(new Runnable() {
					@Override
					public void run() {
						SearchPayOrder();
					}
				}).start();
				break;
			case BIND_FAIL:
				dismissWaitDialog();
				Log.e(TAG, "绑定失败！");
				// The "未完成绑定" toast appears only when the finish-binding button is visible, that
				// is, after a scan with no confirmation.
				if(customButton__sure_bind.isShown()){
					showToast("未完成绑定！");
				}
				// authStatus is never null here, because searchAuthStatus sets it just before
				// sending BIND_FAIL.
				if (authStatus.equals("WAIT_USER_CONFIRM")) {
					ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.prompt_bind), imageView, true);
				}
				break;
			case SEARCH_SUCCESS://查询 支付账号截断成功 显示账号
				Log.e(TAG, "查询订单详情成功！");
				dismissWaitDialog();
				initViewBindSuccess();
				break;
			case ORDERCOMPLETED_SUCCESS:
				dismissWaitDialog();
				initViewPayOrderCompleted(msg.what, errorInfo);
				break;
			case AUTH_PAY_SUCCESS://授权支付成功
				dismissWaitDialog();
				// A second AUTH_PAY_SUCCESS, for example from the "完成支付" button, is ignored while
				// a wait dialog is showing, because return leaves handleMessage.
				if(mAlipayWait!=null&&mAlipayWait.isShowing()){
					return;
				}
				mAlipayWait = new AlipayWait(AlipayAkeyActivity.this);
				Window window = mAlipayWait.getWindow();
				window.setBackgroundDrawableResource(R.color.transparent);
				WindowManager.LayoutParams wl = window.getAttributes();
				wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				wl.alpha = 0.8f;
				window.setAttributes(wl);
				mAlipayWait.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mAlipayWait.show();
				break;
			case AUTH_PAY_WAITUSER_CONFIRM:
				dismissWaitDialog();
				initView_waituser_confirm();
				break;
			case HUAN_RECHARGE_ACT:
				dismissWaitDialog();
				// Passes both init results and the ID to the recharge screen. This activity stays
				// open beneath it.
				Intent i = new Intent(AlipayAkeyActivity.this,HuanRechargeTimelyActivity.class);
				i.putExtra("InitPayResult", HuanPay2Application.mInitPayResult);
				i.putExtra("InitHuanPayResult", initHuanPayResult);
				i.putExtra("huanID", HuanPay2Application.huanID);
				startActivity(i);
				
				break;
			case INIT_HUANPAY_FAIL://初始化欢还支付失败
				dismissWaitDialog();
				try {
					initViewPayFail(msg.what, errorInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case HUAN_PAY_SUCCESS:
				dismissWaitDialog();
				((TextView)findViewById(R.id.TextView05)).setText("支付成功！");
				initSuccess(true);
				break;
			case HUAN_AMOUNT_SMALL:
				dismissWaitDialog();
				Log.e("tracer",  "HUAN_AMOUNT_SMALL==============");
				((TextView)findViewById(R.id.TextView05)).setText("充值成功，余额不足！");
				initSuccess(false);
				break;
			case ORDER_SUCCESS:
				dismissWaitDialog();
				// mSearchPayOrderResult was set by SearchPayOrder_pay before ORDER_SUCCESS was
				// sent. Copying rechargeInfo lets payOrRechargeSuccess choose the recharge-gift
				// screen.
				HuanPay2Application.rechargeInfo = mSearchPayOrderResult.rechargeInfo;
				payOrRechargeSuccess();
				break;
			case ORDER_FAIL:
				dismissWaitDialog();
				// Reached when three order queries in AlipayWait all came back pending. The user
				// is sent to channel selection.
				initchanneling();
				break;
			case CUSTOM_BUTTON_EXIT:
				exit();
				break;
			case DISPLAY_CUSTOM_BUTTON_FREQUENCY:
				// The QR bitmap is recycled only after a different image has been given to the
				// view, and it is skipped if already recycled.
				ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.alipay_qr_code_error_timeout), imageView, true);
				if (image != null && !image.isRecycled()) {
					image.recycle();
					System.gc();
				}
				customButton__sure_bind.setVisibility(View.GONE);
				customButton__frequency.setVisibility(View.VISIBLE);
				customButton__frequency.setSelected(true);
				customButton__frequency.setFocusable(true);
				customButton__frequency.requestFocus();
				break;
			case CUSTOM_BUTTON_FREQUENCY:
				Log.e(TAG, "点击刷新按钮！");
				// authQrcode fetches a new code off the main thread. Its REVOKE_BIND reply
				// rebuilds the pane and restarts polling.
				authQrcode();
				customButton__frequency.setVisibility(View.GONE);
				break;
			case USER_FINISH_SCANNING:
				// Swaps the QR image for the prompt and moves focus to the finish-binding button,
				// which queries the status again.
				ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.prompt_bind), imageView, true);
				if (image != null && !image.isRecycled()) {
					image.recycle();
					System.gc();
				}
				customButton__frequency.setVisibility(View.GONE);
				customButton__sure_bind.setVisibility(View.VISIBLE);
				customButton__sure_bind.setSelected(true);
				customButton__sure_bind.setFocusable(true);
				customButton__sure_bind.requestFocus();
				break;
			}
		}
	};

	private AlipayWait mAlipayWait = null;

	/**
	 * A non-cancelable dialog that starts two threads at creation: a countdown from 10 to 0, one
	 * per second (about 11 s), and a poller that queries the order up to three times, 3 s apart.
	 */
	private class AlipayWait extends AlertDialog {
		private TextView text;
		private Handler mAlipayWaitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				StringBuffer sb = new StringBuffer();
				// msg.what carries the seconds left, sent by the countdown thread, so its range is
				// 10 down to 0.
				sb.append("交易正在处理中，请耐心等待... &nbsp;&nbsp;还剩<font color=#fc9908 size=100> "+msg.what+" </font>");
				sb.append("秒");
				text.setText(Html.fromHtml(sb.toString()));
			}
		};

		protected AlipayWait(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.alipay_wait);
			setCancelable(false);
			text = (TextView) findViewById(R.id.alipay_wait_text);
			new Thread(new Runnable() {
				@Override
				public void run() {
					for(int i = 10 ; i >= 0 ;i--){
						mAlipayWaitHandler.sendEmptyMessage(i);
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					for(int j = 0 ; j < 3 ; j++){
						// Dismisses on the first query that sent an outcome message. The message
						// itself drives the next screen.
						if (SearchPayOrder_pay()) {
							dismiss();
							return;
						}
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Three pending answers in a row send ORDER_FAIL, which opens channel
					// selection.
					mHandler.sendEmptyMessage(ORDER_FAIL);
					dismiss();
				}
			}).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown");
		// Back is always consumed and reported with value "0". On the success pane it does
		// nothing. Elsewhere it finishes every activity in exitPayActivityList, this one included.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "08-01", "0", UserAcionManager.getFormatCurrentTime(enterTime), null, null);
			if (findViewById(R.id.ali_one_payment_success).isShown()) {
				Log.e(TAG, "(R.id.ali_one_payment_success).isShown()");
				return true;
			} else {
				for (Activity a : HuanPay2Application.exitPayActivityList) {
					Log.e(TAG, "ActivityName:"+a.getLocalClassName());
					a.finish();
				}
				return true;
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
			// Left and right move focus between pay and unbind only while the bound pane holds
			// focus. Other cases fall through to the default handling.
			if(findViewById(R.id.ali_one_payment_bindling_success2).hasFocus()){
				if(customButton_button_pay.hasFocus()){
					customButton_button_pay.setSelected(false);
					customButton_button_bind.setSelected(true);
					customButton_button_bind.setFocusable(true);
					customButton_button_bind.requestFocus();
					return true;
				}
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
			if(findViewById(R.id.ali_one_payment_bindling_success2).hasFocus()){
				if(customButton_button_bind.hasFocus()){
					customButton_button_bind.setSelected(false);
					customButton_button_pay.setSelected(true);
					customButton_button_pay.setFocusable(true);
					customButton_button_pay.requestFocus();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the QR bitmap memory unless a handler case has already recycled it.
		if (image != null) {
			if (!image.isRecycled()) {
				image.recycle();
				System.gc();
				}
			}
	}
	
	private String urlEncoder(String str) throws UnsupportedEncodingException {
		// Turns null into an empty string, so optional fields are sent as "key=" and never as
		// "key=null". For example, "a b&c" becomes "a+b%26c".
		if (str == null)
			return "";
		return URLEncoder.encode(str, "UTF-8");
	}
	/**
	 * waitDialog隐藏
	 */
	private void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		// Always set to null, even when the dialog was not showing, so the next showWaitDialog
		// builds a fresh dialog.
		waitDialog = null;
	}
	/**
	 * waitDialog显示
	 */
	private void showWaitDialog() {
		// Reuses a dialog that has not been dismissed, so two calls in a row show the same one.
		if (waitDialog == null) {
			waitDialog = new MyProgressDialog(AlipayAkeyActivity.this);
			waitDialog.setIndeterminate(true);
		}
		waitDialog.show();
	}
	private void initViewPayFail(int tag,String info)  throws RemoteException {
		//支付账号，支付渠道编号：08-01，支付时间，支付结果（0-失败  1-成功）
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "08-01", null, UserAcionManager.getFormatCurrentTime(enterTime), null, "0");
		Log.print("initViewPayFail");
		Intent intent = new Intent(this,PayFailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("from", "pay");
		// NETWORK_ERROR passes canback "false". Any other tag, such as INIT_HUANPAY_FAIL, passes
		// "true".
		switch (tag) {
		case NETWORK_ERROR:
			intent.putExtra("canback", "false");
			break;
		default:
			intent.putExtra("canback", "true");
			break;
		}
		startActivity(intent);
	}
	protected void initViewPayOrderCompleted(int tag,String info) {
		// Reports result "1", because an already completed order counts as a success for the
		// report.
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo, "08-01", null, UserAcionManager.getFormatCurrentTime(enterTime), null, "1");
		Log.print("initViewPaysuccess");
		Intent intent = new Intent(this,PaycomdSuccessActivity.class);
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
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){
			return true;
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT&&event.getAction() == KeyEvent.ACTION_DOWN){
			if(customButton_remove_sure.hasFocus()){
				customButton_remove_sure.setSelected(false);
				customButton_exit.setSelected(true);
				customButton_exit.setFocusable(true);
				customButton_exit.requestFocus();
				return true;
			}
			
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT&&event.getAction() == KeyEvent.ACTION_DOWN){
			if(customButton_exit.hasFocus()){
				customButton_exit.setSelected(false);
				customButton_remove_sure.setSelected(true);
				customButton_remove_sure.setFocusable(true);
				customButton_remove_sure.requestFocus();
				return true;
			}
		}
		// super.onKeyDown calls the parent class's method and skips this class's own override, so
		// keys reaching this point never trigger the finish-all path.
		return super.onKeyDown(keyCode, event);
	}
}
