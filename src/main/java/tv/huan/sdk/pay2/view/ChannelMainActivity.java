/*
 * Shows an order's product, price, order number, balance and user, and lets the user pick a
 * payment channel on paged three-column grids. The channel codes from the init result are first
 * filtered by order amount, then by a fixed set of known codes. Worker threads make the network
 * calls, store the text to show in errorInfo, and send a code to handler or payWaitHandler, which
 * switch on the main thread. Each branch opens the next screen: a channel activity, a fail or
 * completed page, or the wallet flow. If the init result carries a bound account, a confirm dialog
 * offers quick pay or unbinding. Otherwise a dialog may offer the channel that last succeeded.
 */
package tv.huan.sdk.pay2.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import tv.huan.sdk.pay2.been.AlipayAuthquickPayResult;
import tv.huan.sdk.pay2.been.AlipayRevokeAuthResult;
import tv.huan.sdk.pay2.been.CreatePayOrder;
import tv.huan.sdk.pay2.been.CreatePayOrderResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.HuanPayTools;
import tv.huan.sdk.pay2.server.SignFactory;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/** 支付产品 */
public class ChannelMainActivity extends UserActionBaseActivity implements DialogInterface.OnKeyListener {
/*********************************fields***********************************/
  
  /** Debug */
  private static final String TAG = "ChannelMainActivity";
  
  /** Instance */
  public static ChannelMainActivity channelMainActivityInstance;
  
  /** 是否设置过支付密码 */
  private final int IS_SETPWD_TRUE = 21;
  private final int IS_SETPWD_FALSE = 22;
  
  /**
   * Message codes for handler's switch; they are constant variables used as case labels, so two
   * codes with the same value in that one switch would not compile.
   */
  private static final int APP_EXIT = 10;
  private final int NETWORK_ERROR = 16;
  private final int INIT_CHANNEL_05 = 5;//易联
  private final int INIT_CHANNEL_06 = 6;//老支付宝
  private final int INIT_CHANNEL_07 = 7;//玩优
  private final int INIT_CHANNEL_08 = 11;//支付宝
  private final int INIT_CHANNEL_09 = 12;//手机充值卡
  private final int INIT_CHANNEL_10 = 13;//GoLive
 
  /**
   * SHOU_WAITDIALOG asks handler to show the shared progress dialog, so worker threads never touch
   * the view themselves.
   */
  private final int SHOU_WAITDIALOG = 20;
  private final int ORDERCOMPLETED_SUCCESS = 8;
     
  /**
   * Codes 100 to 104 and 1001 are set as tags on the CustomButton instances built here, and each
   * has a matching handler case.
   */
  private static final int CUSTOM_BUTTON_KIND_ONE = 100;
  private static final int CUSTOM_BUTTON_KIND_TWO = 101;
  private static final int CUSTOM_BUTTON_KIND_THREE = 102;
  private static final int CUSTOM_BUTTON_REMOVE_BIND = 103;
  private static final int CUSTOM_BUTTON_EXIT = 104;
  private static final int CUSTOM_BUTTON_OTHER = 1001;
  public static final int CUSTOM_BUTTON_DIALOG_I_SEE = 1006;
  
  /**
   * Alipay quick-pay outcome codes, sent from authQuickPay and from the result polling in
   * AlipayWait.
   */
  protected static final int AUTH_PAY_SUCCESS = 15;
  private static final int AUTH_PAY_WAITUSER_CONFIRM = 27;//等待用户确认
  private static final int ORDER_FAIL = 25;
  private static final int ORDER_SUCCESS = 26;
  protected static final int REVOKE_BIND = 105;
  private static final int ALIPAY_CHANNELING = 28; //alipay支付进行中界面
  /**
   * validateType and accountID come from the launching intent and are only passed on to the
   * password setup screen.
   */
  private String validateType;
  private String accountID;
  protected String payMoney;
  protected String payOrderNo;// 订单号
  
  private String privateKey;
  private String publicKey;
  private TextView ver_code;
  private String huanID;
  private String productName;
  /**
   * Filtered channel codes in display order; a grid position is used as an index into this array.
   */
  private String[] channels;
  /**
   * Amounts split from the init result, read at the same index as channels in channels_select.
   */
  private String[] channelsPayAmount;
  private String appPayKey; 

  
  private TextView app_name;
  private TextView app_price;
  private TextView app_order;//订单号
  private TextView remain_huanbi;
  private TextView app_user;  //用户
 
  /**
   * Set by channels_select for channels 06 and 08 and passed to the in-progress screen opened on a
   * waitPay response.
   */
  private boolean isAlipay;
  
  private LinearLayout button_TvPaySure;
  private LinearLayout button_remove_bind;
  private LinearLayout button_exit_dialog;//解绑成功退出dialog
  private LinearLayout other_alipay_account;
  private LinearLayout other_pay_channel;
  
  /**
   * Tells onKey which dialog the left and right keys drive: true for the quick-pay confirm dialog,
   * false for the unbind dialog.
   */
  private boolean isDialog_select;

  
  private CustomButton customButton;//确认支付button
  private CustomButton customButton1;//解除绑定支付宝
  private CustomButton customButton2;//其他方式支付
  private CustomButton customButton_remove_sure;//解除绑定确定
  private CustomButton customButton_exit;//解除绑定dialog的退出
  private CustomButton customButton_sure;
  
  
  /**
   * The three dialogs are rebuilt each time they are shown, and handler cases dismiss them only
   * when they are non-null and showing.
   */
  private Dialog dialog_select;
  private Dialog revoke_dialog;//解除绑定dialog
  private Dialog revoke_success_dialog;
  
  private Window window;
  LayoutInflater inflater;
  
  private Intent intent;
  
  /**
   * Set on worker threads, then read by handler cases and the poller after the message that
   * follows the write.
   */
  protected AlipayAuthquickPayResult alipayAuthquickPayResult;
  private SearchPayOrderResult mSearchPayOrderResult;
  protected CreatePayOrderResult mCreatePayOrderResult;
  protected CreatePayOrderResult createPayOrderResult;
  protected AlipayRevokeAuthResult alipayRevokeAuthResult;
  
  /**
   * Copied from HuanPay2Application in initDatas, and used throughout as the source of orderNo,
   * orderAmount, paymentType and payUserInfo.
   */
  private InitPayResult mInitPayResult;///获取到初始化接口返回的数据信息集合
  private InitHuanPayResult initHuanPayResult;
  /**
   * Float, so the division in initDatas keeps its fraction for Math.ceil; with seven channels, 7 /
   * 6.0 = 1.17, which gives two pages.
   */
  private static final float APP_PAGE_SIZE = 6.0f;
  private String  payParameter; 
  protected  String errorInfo; //接口返回错误信息
  /**
   * Raw "orderNo=...&payChannel=...&payOrderType=03" string built in createPayOrder before it is
   * parsed into mCreatePayOrder.
   */
  protected String createPayOrderParameterString;//封装接口请求参数
  protected CreatePayOrder mCreatePayOrder;
  private MyViewPagerAdapter adapter;
  /**
   * Page index to grid, built in initDatas before the pager adapter is created from it.
   */
  private Map<Integer, GridView> map;
  private ViewPager viewPager;
  /**
   * Created lazily by SHOU_WAITDIALOG and set back to null by dismissWaitDialog, so each show
   * after a dismiss uses a new dialog.
   */
  private MyProgressDialog waitDialog;
  
  /**
   * Query string handed to the channel activity as "payParameter"; it is written by createPayOrder
   * just before the INIT_CHANNEL message is sent.
   */
  protected String parameterInit;
  protected String parameter;
  protected String mobileNoString;
  
  
  /** 获取数据异步Handler */
  private Handler handler = new Handler() {
    // Runs on the main thread, because the handler is created in a field initializer while the
    // activity is built. Worker threads send codes here after setting errorInfo or the result
    // fields.
    public void handleMessage(Message message) {
      // Only case 1000 uses position. A message sent without data gets an empty Bundle from
      // getData, so position reads as 0.
      int position = message.getData().getInt("position");
      // Between onStop and the next onStart the instance is null, so every message, including
      // network results that arrive then, is dropped unhandled.
      if(null != channelMainActivityInstance) {
        switch (message.what) {
        // Code 1000 carries a grid position in its bundle and runs the same selection as a tap on
        // that channel.
        case 1000:
          channels_select(position);
          break;
        // Closes the recent-channel dialog, leaving the channel grid for the user.
        case CUSTOM_BUTTON_OTHER:
          mDialog_quick_payType.dismiss();
          break;
        case APP_EXIT:
          createExitApp();
          break;
        // Closes every open dialog before the waiting dialog starts its countdown and polls the
        // payment result.
        case AUTH_PAY_SUCCESS:
          dismissWaitDialog();
          if(dialog_select != null && dialog_select.isShowing()){	  
        	  dialog_select.dismiss();
          }
          if(revoke_dialog != null && revoke_dialog.isShowing()){	  
        	  revoke_dialog.dismiss();
          }
          if(revoke_success_dialog != null && revoke_success_dialog.isShowing()){	  
        	  revoke_success_dialog.dismiss();
          }
          final AlipayWait alipayWait = new AlipayWait(ChannelMainActivity.this);
          Window window = alipayWait.getWindow();
          window.setBackgroundDrawableResource(R.color.transparent);
          WindowManager.LayoutParams wl = window.getAttributes();
          // Assigning flags replaces the window's existing flags with keep-screen-on; dim-behind
          // is then added separately.
          wl.flags= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
          wl.alpha = 0.8f;
          window.setAttributes(wl);
          alipayWait.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
          alipayWait.show();
          break;
        // A waitPay reply from createPayOrder ends here, after payOrderNo and errorInfo have been
        // set.
        case ALIPAY_CHANNELING:
          dismissWaitDialog();
          initalipaychanneling();
          break;
        // Sent by AlipayWait when three polls give no final result.
        case ORDER_FAIL:
          dismissWaitDialog();
          initchanneling();
          break;
          
        // Sent by SearchPayOrder_pay on status "02".
        case ORDER_SUCCESS:
          dismissWaitDialog();
          initSuccessQuick();
          break;
          
        // Confirm-pay button of the bound-account dialog; authQuickPay does the network call on
        // its own thread.
        case CUSTOM_BUTTON_KIND_ONE://dialog弹出框支付方式sure
          authQuickPay();
          break;
          
        case CUSTOM_BUTTON_KIND_TWO://dialog弹出框解除绑定
          showRevokeAuthDialog();
          break;
          
        case CUSTOM_BUTTON_KIND_THREE://dialog弹出框其他方式支付
          dialog_select.dismiss();
          break;
          
        // Both dialogs are dismissed before the unbind call, so the success dialog, or the fail
        // page on error, is the next thing the user sees.
        case CUSTOM_BUTTON_REMOVE_BIND://解除绑定确定按钮
          if(dialog_select != null && dialog_select.isShowing()){	  
        	  dialog_select.dismiss();
          }
          if(revoke_dialog != null && revoke_dialog.isShowing()){	  
        	  revoke_dialog.dismiss();
          }
          revokeAuth();
          break;
          
        // The quick-pay reply asks the user to confirm elsewhere, so the one-key activity opens
        // with the bound account and the new pay order number.
        case AUTH_PAY_WAITUSER_CONFIRM:
          dismissWaitDialog();
          if(dialog_select != null && dialog_select.isShowing()){	  
        	  dialog_select.dismiss();
          }
          Intent intent0=new Intent(ChannelMainActivity.this,AlipayAkeyActivity.class);
          intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent0.putExtra("isfrompay", true);
          intent0.putExtra("isquickpay", true);
          // alipayAuthquickPayResult was set by authQuickPay's thread before it sent this code.
          intent0.putExtra("payUserInfo", mInitPayResult.payUserInfo);
          intent0.putExtra("payOrderNo", alipayAuthquickPayResult.payOrderNo);
          startActivity(intent0);
          break;
        // Sent by revokeAuth when the server answers "success".
        case REVOKE_BIND:
          showRevokeAuthSuccessDialog();
          break;
        // Shared by the unbind dialog's return button and the success dialog's confirm button, so
        // both close both dialogs.
        case CUSTOM_BUTTON_EXIT:
          // Gives left and right key handling back to the confirm dialog, and puts focus on its
          // unbind button.
          isDialog_select=true;
          if(revoke_dialog != null && revoke_dialog.isShowing()){	  
          	  revoke_dialog.dismiss();
            }
            if(revoke_success_dialog != null && revoke_success_dialog.isShowing()){	  
          	  revoke_success_dialog.dismiss();
            }
          customButton.setSelected(false);
          customButton2.setSelected(false);
          customButton1.setSelected(true);
          customButton1.setFocusable(true);
          customButton1.requestFocus();
          break;
        case SHOU_WAITDIALOG:
          // Reuses the dialog while it exists; dismissWaitDialog clears it, so the next request
          // builds a fresh one.
          if (waitDialog == null) {
            waitDialog = new MyProgressDialog(ChannelMainActivity.this);
            waitDialog.setIndeterminate(true);
          }
          waitDialog.show();
          break;
          
        case IS_SETPWD_TRUE://判断是否设置支付密码后，显示布局
        	// The wallet init call blocks on the network, so it runs on a new thread; its results
        	// come back through payWaitHandler.
        	new Thread(new Runnable() {
				public void run() {
					payWaitInitData();
				}
			}).start();
        	break;
        	
        // New accounts go to the password setup screen before the wallet payment can go on.
        case IS_SETPWD_FALSE://判断是否设置支付密码后，显示布局
        	showSetPWDDialog();
        	break;
        // Each INIT_CHANNEL case closes the progress dialog and opens that channel's activity with
        // parameterInit as "payParameter".
        case INIT_CHANNEL_05:
          dismissWaitDialog();
          Intent intent05 = new Intent(ChannelMainActivity.this,YiLianPay.class);
          intent05.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent05.putExtra("isfrompay", true);
          intent05.putExtra("payParameter", parameterInit);
          startActivity(intent05);
          break;
        case INIT_CHANNEL_06:
          dismissWaitDialog();
          Intent intent06 = new Intent(ChannelMainActivity.this,Alipay.class);
          intent06.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent06.putExtra("isfrompay", true);
          intent06.putExtra("payParameter", parameterInit);
          startActivity(intent06);
          break;
        case INIT_CHANNEL_07:
          dismissWaitDialog();
          Intent intent07 = new Intent(ChannelMainActivity.this,PpPayTokenActivity.class);
          intent07.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent07.putExtra("isfrompay", true);
          intent07.putExtra("payParameter", parameterInit);
          startActivity(intent07);
          break;
        case INIT_CHANNEL_08:
          dismissWaitDialog();
          Intent intent08 = new Intent(ChannelMainActivity.this,AlipayAkeyActivity.class);
          intent08.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent08.putExtra("isfrompay", true);
          intent08.putExtra("payParameter", parameterInit);
          startActivity(intent08);
          break;
        case INIT_CHANNEL_09:
          dismissWaitDialog();
          Intent intent09 = new Intent(ChannelMainActivity.this,PhoneRechargeActivity.class);//充值手机充值卡
          intent09.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent09.putExtra("isfrompay", true);
          intent09.putExtra("payParameter", parameterInit);
          startActivity(intent09);
          break;
        case INIT_CHANNEL_10:
          dismissWaitDialog();
          Intent intent10 = new Intent(ChannelMainActivity.this,GoLivePayActivity.class);
          intent10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent10.putExtra("isfrompay", true);
          // For GoLive, parameterInit holds the trade string built in the "10" branch of
          // createPayOrder.
          intent10.putExtra("payParameter", parameterInit);
          // createPayOrderResult is set by createPayOrder before INIT_CHANNEL_10 is sent.
          intent10.putExtra("payAmount", createPayOrderResult.payAmount);//充值金额
          intent10.putExtra("payOrderNo", createPayOrderResult.payOrderNo);//订单号
          startActivity(intent10);
          break;
        case ORDERCOMPLETED_SUCCESS:
          dismissWaitDialog();
          // The completed page opens with canback "false".
          initViewPayOrderCompleted(ORDERCOMPLETED_SUCCESS,errorInfo);
          break;
        // Closes the unbind dialogs, then opens the fail page that cannot go back, showing
        // errorInfo.
        case NETWORK_ERROR:
          dismissWaitDialog();
          if(revoke_dialog != null && revoke_dialog.isShowing()){	  
          	  revoke_dialog.dismiss();
            }
            if(revoke_success_dialog != null && revoke_success_dialog.isShowing()){	  
          	  revoke_success_dialog.dismiss();
            }
          // initViewPayFail declares RemoteException, so the call has to be wrapped.
          try {
            initViewPayFail(NETWORK_ERROR,errorInfo);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
          break;
        }
        // Handler's default handleMessage does nothing, so this call changes no result.
        super.handleMessage(message);
      }
    }

  };
  
  /**
   * Opened for a waitPay reply; it reads payAmount from the createPayOrderResult the same thread
   * had just stored.
   */
  protected void initalipaychanneling(){
    Intent intent = new Intent(ChannelMainActivity.this,AlipayPayChannelingActivity.class);
    intent.putExtra("info", errorInfo);
    intent.putExtra("payOrderNo", payOrderNo);
    intent.putExtra("isfrompay", true);
    intent.putExtra("isAlipay", isAlipay);
    intent.putExtra("payAmount", createPayOrderResult.payAmount);
    startActivity(intent);
  }
  
  /** 设置支付密码 */
  protected void showSetPWDDialog() {
	  // Opens the password setup activity with the init result and the identifiers from the
	  // launching intent.
	  Intent intent = new Intent(this,SetpwdActivity.class);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  intent.putExtra("InitPayResult", mInitPayResult);
	  intent.putExtra("validateType", validateType);
	  intent.putExtra("accountID", accountID);
	  intent.putExtra("huanID", huanID);
	  startActivity(intent);
  }
/*******************************override methods***************************/
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The content view must be set before initView finds the text views, and initDatas fills those
    // views and builds map before the pager adapter is created.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.channel_main);
    // Registers this activity in the application's active list; onDestroy removes it.
    HuanPay2Application.activeActivityList.add(this);
    ver_code = (TextView) findViewById(R.id.ver_code);
    ver_code.setText(HuanPay2Application.ver_code);
    initView();
    initDatas();
    // The pager adapter is created only after initDatas, because map is null until then.
    viewPager = (ViewPager) findViewById(R.id.myviewpager);
    adapter = new MyViewPagerAdapter(this, map);
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(new MyListener());
    // Swaps ViewPager's private mScroller field for a FixedSpeedScroller, so every page change
    // takes 200 ms whatever duration ViewPager asks for. If the reflection fails, the exception is
    // swallowed and the default scroller stays.
    try {
      Field field = ViewPager.class.getDeclaredField("mScroller");
      field.setAccessible(true);
      FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
          new AccelerateInterpolator());
      field.set(viewPager, scroller);
      scroller.setmDuration(200);
    } catch (Exception e) {
    }
  }
  
  /**
   * Publishing the instance here turns on handler, whose cases run only while
   * channelMainActivityInstance is non-null.
   */
  @Override
  public void onStart() {
    Log.e("初始化支付渠道", "-------->onStart");
    super.onStart();
    channelMainActivityInstance = this;
  }
  
  /**
   * Clearing the instance turns handler off, so results that arrive while another activity is in
   * front are dropped; payWaitHandler is not gated this way.
   */
  @Override
	protected void onStop() {
		Log.e("初始化支付渠道", "--------onStop");
		
		channelMainActivityInstance = null;
		boolean isdestry = channelMainActivityInstance == null;
		Log.e("初始化支付渠道", "isdestry --> " + isdestry);
		Log.print("ChannelMainActivity.channelMainActivityInstance == null --> " + (ChannelMainActivity.channelMainActivityInstance == null));
		Log.e("初始化支付渠道", "ChannelMainActivity.channelMainActivityInstance --> " + channelMainActivityInstance);
		super.onStop();
	}
  
  /**
   * Removing this activity from the application's active list pairs with the add in onCreate.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    HuanPay2Application.activeActivityList.remove(this);
  }
  
  /**
   * Shows the balance again on return, picking up any change to HuanPay2Application.accountBalance
   * made while this activity was hidden.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if(mInitPayResult !=null){
      remain_huanbi.setText(HuanPay2Application.accountBalance+"欢币");
    }
  }
  
/******************************custom methods*****************************/ 
  private void initView() {
    // Only finds the views; initDatas writes their text.
    app_name = (TextView) findViewById(R.id.app_name);//显示产品名称
    app_price = (TextView) findViewById(R.id.app_price);//显示价格
    app_order = (TextView) findViewById(R.id.app_order);//显示订单号
    remain_huanbi = (TextView) findViewById(R.id.remain_huanbi);//欢币
    app_user = (TextView) findViewById(R.id.app_user);//显示用户
  }
  
  /**
   * mInitPayResult must already be set on the application before this activity starts, since its
   * orderNo is read a few lines down.
   */
  private void initDatas() {
    mInitPayResult = HuanPay2Application.mInitPayResult;

    //-----------------------------初始化参数-----------------------------------
    productName = getIntent().getStringExtra("productName");
    huanID = getIntent().getStringExtra("huanID");
    
    HuanPay2Application.mInitPayResult=mInitPayResult;
    HuanPay2Application.productName=productName;
    HuanPay2Application.huanID=huanID;
    HuanPay2Application.orderNo=mInitPayResult.orderNo;
    //-----------------------------初始化参数-end-----------------------------------
    
    if (!"".equals(mInitPayResult.payUserInfo)) {
    	 showSelectDialog();
	}
    
    validateType = getIntent().getStringExtra("validateType");
    accountID = getIntent().getStringExtra("accountID");
    
    if (mInitPayResult != null) {
      app_name.setText(""+productName);
      app_price.setText(mInitPayResult.orderAmount+"元");
      app_order.setText(""+mInitPayResult.orderNo);
      remain_huanbi.setText(HuanPay2Application.accountBalance+"欢币");
      app_user.setText(""+HuanPay2Application.userId);
    }
    // Reports the entry to the order with the application's appPayKey, the product and the order
    // number.
    UserAcionManager.getInstance().sendOperationAction(HuanPay2Application.appPayKey, productName, mInitPayResult.orderNo,
        UserAcionManager.getFormatCurrentTime());
  //--------------------支付渠道---------------------------------------     
    channels = payChannelsChoose(mInitPayResult.paymentType.split("\\|"));
    
    // split takes a regular expression, so the pipe is escaped; "10|20|30" gives ["10","20","30"].
    channelsPayAmount = mInitPayResult.payAmount.split("\\|");
    for (String str:channels){
      System.out.println("channels==1111===="+str);
    }
    
    // Copied into an ArrayList so unknown codes can be removed in place.
    ArrayList<String> list = new ArrayList<String>();
    for (String str : channels) {
      list.add(str);
    }
    
    //--------------------card-business-----------------------
    
    for (int i = 0; i < list.size(); i++) {
			if (TextUtils.equals("00", list.get(i))//欢付
					|| TextUtils.equals("05", list.get(i))//易联
					|| TextUtils.equals("06", list.get(i))//老支付宝
					|| TextUtils.equals("07", list.get(i))//玩優
					|| TextUtils.equals("08", list.get(i))//卡易信,快捷支付
					|| TextUtils.equals("09", list.get(i))//手机充值卡支付
					|| TextUtils.equals("10", list.get(i))//GoLive
					) {
			} else {
				// Removal shifts the next element into slot i, so i is stepped back to check that
				// slot again. With ["00","03","05"], "03" goes at i=1, i returns to 0, and the
				// next pass checks "05" at i=1.
				list.remove(i);
				i--;
			}
		}
  //--------------------card-business-end-----------------------
    
    channels = list.toArray(new String[list.size()]);
    
    // Pages of up to six channels each; with zero channels the count is 0 and no grid is built.
    int PageCount = (int) Math.ceil(channels.length / APP_PAGE_SIZE);
    
    for (String str:channels){
      System.out.println("channels==222222===="+str);
    }
    
    // Each page gets its own ImageAdapter built from the full channels array, the page index and
    // handler, and the adapter is also the grid's click listener.
    map = new HashMap<Integer, GridView>();
    for (int i = 0; i < PageCount; i++) {
      GridView appPage = new GridView(this);
      appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
      appPage.setSelection(0);
      appPage.requestFocus();
      appPage.setFocusable(true);
      ImageAdapter adapter = new ImageAdapter(this, channels, i,handler);
      appPage.setAdapter(adapter);
      appPage.setNumColumns(3);
      appPage.setOnItemClickListener(adapter);
      map.put(i, appPage);
    }
    
    // Runs after channels is final, because the dialog checks the recorded channel against it.
    showRecentSuccessPayTypeDialog();
  }
  
  /**
   * Built lazily inside the posted runnable; the CUSTOM_BUTTON_OTHER handler case dismisses this
   * dialog.
   */
  private Dialog mDialog_quick_payType = null;
  private ImageView mImageView_recent_payType = null;
  private CustomButton mCustomButton_other = null;
  private LinearLayout mLinearLayout_button = null;  
  
  /** 显示最近一次支付成功的渠道，供快速选择 */
  public void showRecentSuccessPayTypeDialog(){
	  // "-00" is the default returned when no successful channel has been recorded under this key.
	  SharedPreferences mSharedPreferences = getSharedPreferences("HuanPay_Shared", MODE_PRIVATE);
	  final String payType = mSharedPreferences.getString("Recent_SuccessType_Key", "-00");
	  
	  // The recorded channel is offered only while it is still among the filtered channels, since
	  // a later amount may have filtered it out.
	  boolean isContainer = false;
	  for (int j = 0; j < channels.length; j++) {
		if(channels[j].equals(payType)){
			isContainer = true;
			break;
		}
	  }
	  
	  // The dialog appears only when there is no bound account, a channel has been recorded, and
	  // that channel is still available.
	  if("".equals(mInitPayResult.payUserInfo)){
		  if(payType.equals("-00") || !isContainer){
			  return;
		  }
	  }else {
		return;
	}
	  
	  // Posted to handler's queue, so it runs on the main thread after the current work. post
	  // skips handleMessage, so the instance gate does not apply.
	  handler.post(new Runnable() {
			public void run() {
				mDialog_quick_payType = new Dialog(ChannelMainActivity.this);
				mDialog_quick_payType.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mDialog_quick_payType.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
				mDialog_quick_payType.setContentView(R.layout.layout_recent_success_pay_type_dialog);
				mImageView_recent_payType = (ImageView) mDialog_quick_payType
						.findViewById(R.id.layout_id_recent_success_pay_dialog_content);
				mImageView_recent_payType.setSelected(true);
				mImageView_recent_payType.setFocusable(true);
				mImageView_recent_payType.requestFocus();
				mLinearLayout_button = (LinearLayout) mDialog_quick_payType
						.findViewById(R.id.layout_id_recent_success_pay_dialog_button);

				// Since payType is known to be in the filtered channels, one of these branches
				// always matches and sets the tag that the click listener reads.
				if (payType.equals("00")) {//欢付
					mImageView_recent_payType.setImageResource(R.drawable.drawable_recent_01);
					mImageView_recent_payType.setTag("00");
				}else if(payType.equals("05")){//易连
					mImageView_recent_payType.setImageResource(R.drawable.drawable_recent_05);
					mImageView_recent_payType.setTag("05");
				}else if(payType.equals("06")){//老支付宝
					mImageView_recent_payType.setImageResource(R.drawable.drawable_recent_06);
					mImageView_recent_payType.setTag("06");
				}else if(payType.equals("07")){//玩優
					mImageView_recent_payType.setImageResource(R.drawable.drawable_recent_07);
					mImageView_recent_payType.setTag("07");
				}else if(payType.equals("08")){//卡易信
					mImageView_recent_payType.setImageResource(R.drawable.drawable_recent_08);
					mImageView_recent_payType.setTag("08");
				}else if(payType.equals("09")){//易卡宝
					mImageView_recent_payType.setImageResource(R.drawable.drawable_recent_09);
					mImageView_recent_payType.setTag("09");
				}else if(payType.equals("10")){//GoLive
					mImageView_recent_payType.setImageResource(R.drawable.drawable_channel_golive);
					mImageView_recent_payType.setTag("10");
				}
				
				mImageView_recent_payType.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Wallet payment skips order creation and goes straight to the password
						// check, as channels_select does for "00".
						if (v.getTag().equals("00")) {
							HuanPay2Application.isHuanPaySetPwd=true;
							isSetPwd();
							mDialog_quick_payType.dismiss();
							return;
						}
						
						// Finds the tag's index in channels, so the amount and the channel choice
						// come from that position.
						int size = channels.length;
						for (int i = 0; i < size; i++) {
							if (channels[i].equals(v.getTag())) {
								// Uses this channel's index i into channelsPayAmount.
								// channels_select repeats the assignment.
								payMoney=channelsPayAmount[i];
								channels_select(i);
								mDialog_quick_payType.dismiss();
								break;
							}
						}
					}
				});
				
				// Assigning flags replaces the window's flags with keep-screen-on; dim-behind is
				// added after.
				Window window = mDialog_quick_payType.getWindow();
				window.setBackgroundDrawableResource(R.color.transparent);
				WindowManager.LayoutParams wl = window.getAttributes();
				wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				wl.alpha = 1.0f;
				window.setAttributes(wl);
				mDialog_quick_payType.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mDialog_quick_payType.show();
				
				// Back closes the dialog; up and down move the selection between the channel image
				// and the other-channel button; any other key returns false and gets default
				// handling.
				mDialog_quick_payType.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean isKey = false;
						// Unlike onKey, this listener does not check the action, so both the down
						// and the up event of a key reach it.
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							isKey = true;
						}else {
							switch (event.getKeyCode()) {
							case KeyEvent.KEYCODE_DPAD_UP:
								mCustomButton_other.setSelected(false);
								mImageView_recent_payType.setSelected(true);
								mImageView_recent_payType.setFocusable(true);
								mImageView_recent_payType.requestFocus();
								isKey = true;
	        					break;
							case KeyEvent.KEYCODE_DPAD_DOWN:
								if(mImageView_recent_payType.hasFocus()){
									mImageView_recent_payType.setSelected(false);
									mCustomButton_other.setSelected(true);
									mCustomButton_other.setFocusable(true);
									mCustomButton_other.requestFocus();
								}
								isKey = true;
	        					break;
							}
						}
						return isKey;
					}
				});
				
				// Built after the key listener is set but in the same runnable, so it exists
				// before any key can reach the listener.
				mCustomButton_other = new CustomButton(ChannelMainActivity.this,
						ChannelMainActivity.this.handler, "使用其他渠道", 810,
						HuanPay2Application.button_height, 26,
						HuanPay2Application.density);
				mCustomButton_other.setTag(CUSTOM_BUTTON_OTHER);
				mLinearLayout_button.addView(mCustomButton_other);
				mCustomButton_other.setSelected(false);
				
			}
  	  });
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back goes through handler's APP_EXIT case, which calls createExitApp. Returning true stops
    // the default finish, and while the instance is null the press does nothing.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
       handler.sendEmptyMessage(APP_EXIT);
       return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  private void channels_select(int i) {
    // Each branch applies one channel's rules before anything leaves the device.
    HuanPay2Application.isRechargeClick=false;
	// Assumes channelsPayAmount has at least i+1 entries, that is, as many entries as the filtered
	// channels.
	payMoney=channelsPayAmount[i];
    // Wallet payment goes through the password check instead of createPayOrder; the operation is
    // reported with no pay order number.
    if (channels[i].equals("00")) {
      HuanPay2Application.isHuanPaySetPwd=true;
      isSetPwd();
      UserAcionManager.getInstance().sendOperationCanalAction(mInitPayResult.orderNo, channels[i],null, UserAcionManager.getFormatCurrentTime());
    } else if (channels[i].equals("05")) {//易連
    	// Orders below 1 get a toast instead of an order for channel 05; for example "0.5" shows
    	// payamount_less1.
    	if( Double.parseDouble(mInitPayResult.orderAmount)<1)
    	{
    		showToast(getString(R.string.payamount_less1));
    	}else
    	{
    		createPayOrder(mInitPayResult.orderNo, "05");
    	}
    }else if (channels[i].equals("06")) {//老支付宝通道
      // isAlipay records which of the two Alipay channels was picked, for the in-progress screen.
      isAlipay=true;
      createPayOrder(mInitPayResult.orderNo, "06");
    }else if (channels[i].equals("07")) {//玩优游戏卡
    	createPayOrder(mInitPayResult.orderNo, "07");
    }else if (channels[i].equals("08")) {
      isAlipay=false;
      HuanPay2Application.isHuanPaySetPwd=false;
      createPayOrder(mInitPayResult.orderNo, "08");
    }else if (channels[i].equals("09")) {
        Log.e("ChannelMainActivity----->", "易宝手机充值卡支付");
        // Channel 09 needs an amount from 0.1 to 100 inclusive: "120" shows payamount_less2,
        // "0.05" shows payamount_less3, "50" creates the order.
        double payAmountYB=Double.parseDouble(mInitPayResult.orderAmount);
        if(payAmountYB>100)//最大值是100
        {
        	 showToast(getString(R.string.payamount_less2));
        }else if(payAmountYB<0.1){
        	 showToast(getString(R.string.payamount_less3));
        }else{
        	 createPayOrder(mInitPayResult.orderNo, "09");
        }
    }else if(channels[i].equals("10")){//GoLive
      createPayOrder(mInitPayResult.orderNo, "10");
    }
  }
  /** one_Key_Pay */
  private void isSetPwd_one_Key_Pay() {
	 // A new account goes to password setup first; any other account creates a channel 08 order at
	 // once.
	 if(HuanPay2Application.isNewAccount.equals("true")){//新账号
		 handler.sendEmptyMessage(IS_SETPWD_FALSE);
	 }else{
		 createPayOrder(mInitPayResult.orderNo, "08");
	 }
  }
  
  /** 判断是否设置过支付密码 */
  private void isSetPwd() {
	 // isNewAccount is compared as the string "true", so null would throw here.
	 if(HuanPay2Application.isNewAccount.equals("true")){//新账号
		 handler.sendEmptyMessage(IS_SETPWD_FALSE);
	 }else{
		 handler.sendEmptyMessage(IS_SETPWD_TRUE);
		 
	 }
  }
  
  
  private void showSelectDialog() {
	  // Builds the bound-account confirm dialog. The activity is its key listener, and it has
	  // three buttons tagged 100, 101 and 102 that handler acts on.
	  dialog_select = new Dialog(this);
	  dialog_select.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  dialog_select.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
	  dialog_select.setContentView(R.layout.show_alipay_pay_sure_dialog);
      window = dialog_select.getWindow();
      window.setBackgroundDrawableResource(R.color.transparent);
      WindowManager.LayoutParams wl = window.getAttributes();
      wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      wl.alpha = 1.0f;
      window.setAttributes(wl);
      // This local payMoney hides the field of the same name within this method.
      TextView payMoney=(TextView) window.findViewById(R.id.textView_should_pay_monkey_show_alipay_pay_sure_dialog);
      TextView show_alipay=(TextView) window.findViewById(R.id.textView_alipay_account_show_alipay_pay_sure_dialog);
      button_TvPaySure=(LinearLayout) window.findViewById(R.id.button_pay_sure_show_alipay_pay_sure_dialog);
      other_alipay_account=(LinearLayout) window.findViewById(R.id.button_other_alipay_account_show_alipay_pay_sure_dialog);
      other_pay_channel=(LinearLayout) window.findViewById(R.id.button_other_pay_kind_show_alipay_pay_sure_dialog);
      dialog_select.setOnKeyListener(this);
      // Turns on onKey's left and right navigation across this dialog's three buttons;
      // showRevokeAuthDialog turns it off.
      isDialog_select=true;
      payMoney.setText(getResources().getString(R.string.pay_money,""+mInitPayResult.orderAmount));
      show_alipay.setText(mInitPayResult.payUserInfo);
      dialog_select.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      dialog_select.show();
      
      // Confirm pay starts selected and focused, so the first right press in onKey moves to
      // unbind.
      customButton=new CustomButton(this, handler, "确认支付", 
          HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
          HuanPay2Application.density);
      customButton.setTag(CUSTOM_BUTTON_KIND_ONE);
      button_TvPaySure.addView(customButton);
      customButton.setSelected(true);
      customButton.setFocusable(true);
      customButton.requestFocus();
      
      customButton1=new CustomButton(this, handler, "解除绑定", 
          HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
          HuanPay2Application.density);
      customButton1.setTag(CUSTOM_BUTTON_KIND_TWO);
      other_alipay_account.addView(customButton1);
      
      // Drawn 10 px wider than the other two buttons.
      customButton2=new CustomButton(this, handler, "其他方式支付", 
          HuanPay2Application.button_width+10, HuanPay2Application.button_height, 26,
          HuanPay2Application.density);
      customButton2.setTag(CUSTOM_BUTTON_KIND_THREE);
      other_pay_channel.addView(customButton2);
  }
  
  protected void showRevokeAuthDialog() {
	  // Hands left and right keys to this dialog's two buttons; CUSTOM_BUTTON_EXIT sets the flag
	  // back.
	  isDialog_select = false;
	  revoke_dialog = new Dialog(this);
	  revoke_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  revoke_dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
	  revoke_dialog.setContentView(R.layout.show_alipay_remove_bind_dialog);
      window = revoke_dialog.getWindow();
      window.setBackgroundDrawableResource(R.color.transparent);
      WindowManager.LayoutParams wl = window.getAttributes();
      wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      wl.alpha = 1.0f;
      window.setAttributes(wl);
      TextView show_alipay=(TextView) window.findViewById(R.id.textView_alipay_account_show_alipay_pay_sure_dialog);
      button_remove_bind=(LinearLayout) window.findViewById(R.id.button_remove_bind);
      button_exit_dialog=(LinearLayout) window.findViewById(R.id.button_exit_dialog);
      // The activity's onKey drives this dialog too, choosing its branch by isDialog_select.
      revoke_dialog.setOnKeyListener(this);
      show_alipay.setText(mInitPayResult.payUserInfo);
      revoke_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      revoke_dialog.show();
      // The confirm button is tagged CUSTOM_BUTTON_REMOVE_BIND and the return button
      // CUSTOM_BUTTON_EXIT.
      customButton_remove_sure=new CustomButton(this, handler, "确认解绑", 
          HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
          HuanPay2Application.density);
      customButton_remove_sure.setTag(CUSTOM_BUTTON_REMOVE_BIND);
      button_remove_bind.addView(customButton_remove_sure);
      customButton_remove_sure.setSelected(true);
      customButton_remove_sure.setFocusable(true);
      customButton_remove_sure.requestFocus();
      
      customButton_exit=new CustomButton(this, handler, "返回", 
          HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
          HuanPay2Application.density);
      customButton_exit.setTag(CUSTOM_BUTTON_EXIT);
      button_exit_dialog.addView(customButton_exit);
  }
  
  
  protected void revokeAuth() {
    // Runs the unbind request off the main thread; the outcome reaches handler as REVOKE_BIND or
    // NETWORK_ERROR.
    new Thread(new Runnable() {
      
      @Override
      public void run() {
        SignFactory signFactory = SignFactory.getInstance();
        // The sign covers validateType and accountID from the application, not the fields read
        // from this activity's intent.
        String sign = signFactory.signRevokeAuth(HuanPay2Application.validateType, HuanPay2Application.accountID);
        
        StringBuffer parameter = null;
        try {
          parameter = new StringBuffer();
          
          // validateType is sent only when non-empty, giving "validateType=a&accountID=b&sign=s"
          // or "accountID=b&sign=s".
          if (!"".equals(HuanPay2Application.validateType))
            parameter.append("validateType=" + urlEncoder(HuanPay2Application.validateType) + "&");
          parameter.append("accountID=" + urlEncoder(HuanPay2Application.accountID));
          parameter.append("&sign=" + urlEncoder(sign));
          
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        
        alipayRevokeAuthResult = ConnectFactory.getInstance().alipayPayAction_RevokeAuth(
            parameter.toString());
        
        // A null result is reported as a network error, a failed signature check as
        // confirm_sign_fail, and any other respResult than "success" shows the server's errorInfo.
        if (alipayRevokeAuthResult == null) {
          errorInfo = getString(R.string.network_error);
          handler.sendEmptyMessage(NETWORK_ERROR);
        } else {
          
          if (!alipayRevokeAuthResult.signSuccess) {
            errorInfo = getString(R.string.confirm_sign_fail);
            handler.sendEmptyMessage(NETWORK_ERROR);
            return;
          }
          errorInfo = alipayRevokeAuthResult.errorInfo;
          if (alipayRevokeAuthResult.respResult.equals("success")) {
            handler.sendEmptyMessage(REVOKE_BIND);
          } else {
            handler.sendEmptyMessage(NETWORK_ERROR);
          }
        }
      }
    }).start();
  }



protected void authQuickPay() {
    // The progress request is queued on the main thread before the worker starts.
    showWaitDialog();
    new Thread(new Runnable() {
      
      @Override
      public void run() {
        SignFactory signFactory = SignFactory.getInstance();
        String sign = signFactory.signAlipayQuickPay(mInitPayResult.orderNo);
        
        StringBuffer parameter = null;
        try {
          parameter = new StringBuffer();
          parameter.append("orderNo=" + urlEncoder(mInitPayResult.orderNo));
          parameter.append("&sign=" + urlEncoder(sign));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        
        // respResult is mapped as follows: "success" starts the polling dialog, "waitUserConfirm"
        // opens the one-key screen, "orderCompleted" opens the completed page, and anything else
        // opens the fail page.
        alipayAuthquickPayResult = ConnectFactory.getInstance().alipayPayAction_QuickPay(
            parameter.toString());
        
        if (alipayAuthquickPayResult == null) {
          errorInfo = getString(R.string.network_error);
          handler.sendEmptyMessage(NETWORK_ERROR);
        } else {
          
          if (!alipayAuthquickPayResult.signSuccess) {
            errorInfo = getString(R.string.confirm_sign_fail);
            handler.sendEmptyMessage(NETWORK_ERROR);
            return;
          }
          errorInfo = alipayAuthquickPayResult.errorInfo;
          if (alipayAuthquickPayResult.respResult.equals("success")) {
            handler.sendEmptyMessage(AUTH_PAY_SUCCESS);
          } else if (alipayAuthquickPayResult.respResult.equals("waitUserConfirm")) {
            handler.sendEmptyMessage(AUTH_PAY_WAITUSER_CONFIRM);
          }else if(alipayAuthquickPayResult.respResult.equals("orderCompleted")){
            handler.sendEmptyMessage(ORDERCOMPLETED_SUCCESS);
          }else {
            handler.sendEmptyMessage(NETWORK_ERROR);
          }
        }
      }
    }).start();
  }
  /** 查询一次是否支付成功，返回是否已得出结果 */
  private boolean SearchPayOrder_pay() {
      // Returns true once the outcome is final and a message has been sent, and false only for an
      // unknown status, which lets AlipayWait poll again.
      boolean res = false;
      StringBuffer parameter = null;
      try {
        parameter = new StringBuffer();
        // Uses the pay order number from the last quick-pay reply, so authQuickPay must have
        // completed first.
        parameter.append("payOrderNo=" + urlEncoder(alipayAuthquickPayResult.payOrderNo));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // Called from AlipayWait's worker thread, so the blocking query stays off the main thread.
      mSearchPayOrderResult=ConnectFactory.getInstance().searchPayOrder(parameter.toString());
         if (mSearchPayOrderResult==null) {
           mSearchPayOrderResult=new SearchPayOrderResult();
           mSearchPayOrderResult.errorInfo=getString(R.string.network_error);
           errorInfo=mSearchPayOrderResult.errorInfo;
           handler.sendEmptyMessage(NETWORK_ERROR);
           // Flipping res from false to true marks the network failure as final.
           res = ! res;
        } else {
              
             errorInfo=mSearchPayOrderResult.errorInfo;
             if (mSearchPayOrderResult.isSuccess) {
              // Statuses "01" and "03" both end on the fail page showing payOrderErrorInfo; any
              // other status except "02" leaves res false.
              if (mSearchPayOrderResult.payOrderStatus.equals("01")) {
                errorInfo=mSearchPayOrderResult.payOrderErrorInfo;
                res = !res;
                handler.sendEmptyMessage(NETWORK_ERROR);
              } else if (mSearchPayOrderResult.payOrderStatus.equals("02")) {
                // Reports a successful payment on this pay order, timed from the inherited
                // enterTime.
                UserAcionManager.getInstance().sendPaymentcanalAction(alipayAuthquickPayResult.payOrderNo, "100-01", "", 
                    UserAcionManager.getFormatCurrentTime(enterTime),null, "1");
                handler.sendEmptyMessage(ORDER_SUCCESS);
                res = !res;
              }else if(mSearchPayOrderResult.payOrderStatus.equals("03")){
                errorInfo=mSearchPayOrderResult.payOrderErrorInfo;
                   res = !res;
                handler.sendEmptyMessage(NETWORK_ERROR);
                  }
            } else {
              /** 接口调用返回失败 */
                res = !res;
              handler.sendEmptyMessage(NETWORK_ERROR);
            }
          }
    return res;
  }

protected void showRevokeAuthSuccessDialog() {
  // Built like the unbind dialog; its single button reuses CUSTOM_BUTTON_EXIT, so confirming
  // closes it and returns focus handling to the confirm dialog.
  revoke_success_dialog = new Dialog(this);
  revoke_success_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  revoke_success_dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
  revoke_success_dialog.setContentView(R.layout.show_alipay_remove_bind_success_dialog);
    window = revoke_success_dialog.getWindow();
    window.setBackgroundDrawableResource(R.color.transparent);
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    wl.alpha = 1.0f;
    window.setAttributes(wl);
    TextView show_alipay=(TextView) window.findViewById(R.id.textView_alipay_account_show_alipay_pay_sure_dialog);
    // button_exit_dialog is reassigned here to this dialog's container.
    button_exit_dialog=(LinearLayout) window.findViewById(R.id.button_sure_remove_success);
    revoke_success_dialog.setOnKeyListener(this);
    show_alipay.setText(mInitPayResult.payUserInfo);
    revoke_success_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    revoke_success_dialog.show();
    customButton_sure=new CustomButton(this, handler, "确定", 
        HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
        HuanPay2Application.density);
    customButton_sure.setTag(CUSTOM_BUTTON_EXIT);
    button_exit_dialog.addView(customButton_sure);
    customButton_sure.setSelected(true);
    customButton_sure.setFocusable(true);
    customButton_sure.requestFocus();
    
 }

  /** 创建支付订单，成功后按渠道跳转 */
  public void createPayOrder(final String orderNoString, final String payChannelString) {
    // Order creation runs on its own thread; the outcome goes to handler as one of the
    // INIT_CHANNEL codes, ORDERCOMPLETED_SUCCESS, ALIPAY_CHANNELING or NETWORK_ERROR.
    Thread createPayOrderThread = new Thread(new Runnable() {
      
      @Override
      public void run() {
        // Calling from this worker thread is allowed because showWaitDialog only sends a message
        // to handler.
        showWaitDialog();
        ConnectFactory connectFactory = ConnectFactory.getInstance();
        // Every order created here has type 03; for example
        // "orderNo=O1&payChannel=05&payOrderType=03".
        createPayOrderParameterString = "orderNo=" + orderNoString + "&payChannel=" + payChannelString
            + "&payOrderType=03";
        mCreatePayOrder = HuanPayTools.parsePpCreatePayOrderNum(createPayOrderParameterString);
        
        StringBuffer parameter = null;
        try {
          // The signer receives mCreatePayOrder, and its sign field is read right after, so
          // signing must come before the parameters are built.
          SignFactory.getInstance().signPpCreatePayOrderNum(mCreatePayOrder);
          parameter = new StringBuffer();
          parameter.append("orderNo=" + urlEncoder(mCreatePayOrder.orderNo));
          parameter.append("&payChannel=" + urlEncoder(mCreatePayOrder.payChannel));
          parameter.append("&payOrderType=" + urlEncoder(mCreatePayOrder.payOrderType));
          parameter.append("&sign=" + urlEncoder(mCreatePayOrder.sign));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        
        createPayOrderResult = connectFactory.createPayOrder(parameter.toString());
        
        // null and a failed signature check get fixed messages; otherwise errorInfo takes the
        // server's text before any code is sent.
        if (createPayOrderResult == null) {
          errorInfo = getString(R.string.network_error);
          handler.sendEmptyMessage(NETWORK_ERROR);
        } else if (!createPayOrderResult.signSuccess) {
          errorInfo = getString(R.string.confirm_sign_fail);
          handler.sendEmptyMessage(NETWORK_ERROR);
        } else {
          errorInfo = createPayOrderResult.errorInfo;
          if (createPayOrderResult.isSuccess) {
            // Built without URL encoding, for example
            // "payOrderNo=P1&payAmount=10&payUserInfo=u&orderNo=O1", and handed to the channel
            // activity.
            parameterInit = "payOrderNo=" + createPayOrderResult.payOrderNo + "&payAmount="
                + createPayOrderResult.payAmount + "&payUserInfo=" + createPayOrderResult.payUserInfo
                + "&orderNo=" + mCreatePayOrder.orderNo;
            UserAcionManager.getInstance().sendOperationCanalAction(mCreatePayOrder.orderNo,
                payChannelString, createPayOrderResult.payOrderNo, UserAcionManager.getFormatCurrentTime());
            // Each channel code maps to the INIT_CHANNEL constant that opens its activity.
            if ("05".equals(payChannelString)) {
              handler.sendEmptyMessage(INIT_CHANNEL_05);
            } else if ("06".equals(payChannelString)) {
              handler.sendEmptyMessage(INIT_CHANNEL_06);
            } else if ("07".equals(payChannelString)) {
              handler.sendEmptyMessage(INIT_CHANNEL_07);
            } else if ("08".equals(payChannelString)) {
              handler.sendEmptyMessage(INIT_CHANNEL_08);
            } else if ("09".equals(payChannelString)) {
              handler.sendEmptyMessage(INIT_CHANNEL_09);
            } else if ("10".equals(payChannelString)) {
              // For GoLive, parameterInit is replaced with a trade string whose notify_url is
              // ConnectFactory.URL plus the GoLive result action.
              String notify_url = ConnectFactory.URL + "/goLivePayResultAction.action";
              parameterInit = "partner=YOUR_PARTNER_ID&trade_no=" + createPayOrderResult.payOrderNo
                  + "&subject=" + HuanPay2Application.productName + "&body=" + HuanPay2Application.productName
                  + "&amount=" + createPayOrderResult.payAmount + "&currency=RMB&notify_url=" + notify_url;
              handler.sendEmptyMessage(INIT_CHANNEL_10);
            }
          } else if ("orderCompleted".equals(createPayOrderResult.respResult)) {
            // On a not-success reply, respResult selects the path: a completed order gets a fixed
            // message, a waitPay reply keeps its message and pay order number, and any other reply
            // shows the server's errorInfo.
            errorInfo = "订单已经完成！";
            handler.sendEmptyMessage(ORDERCOMPLETED_SUCCESS);
          } else if ("waitPay".equals(createPayOrderResult.respResult)) {
            errorInfo = createPayOrderResult.waitPayMsg;
            payOrderNo = createPayOrderResult.payOrderNo;
            handler.sendEmptyMessage(ALIPAY_CHANNELING);
          } else {
            handler.sendEmptyMessage(NETWORK_ERROR);
          }
        }
      }
    });
    createPayOrderThread.start();
  }
  

  /**
   * Non-cancelable waiting dialog. One thread counts down from 10 to 0, one label update per
   * second; a second thread polls the payment result up to three times, 3 seconds apart.
   * Dialog.dismiss called off the main thread posts the dismissal to the dialog's own handler.
   */
  private class AlipayWait extends AlertDialog{

    protected AlipayWait(Context context) {
      super(context);
    }

    private TextView text;
    
    protected void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      setContentView(R.layout.alipay_wait);
      setCancelable(false);
      text = (TextView) findViewById(R.id.alipay_wait_text);
      // Sends 11 values, 10 down to 0, about one second apart; the value is the number shown.
      new Thread(new Runnable() {
        
        @Override
        public void run() {
          for (int i = 10; i >=0; i--) {
            
            mAlipayWaitHandler.sendEmptyMessage(i);
            
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            
          }
        }
      }).start();

      // The first poll runs at once, then once after each 3-second sleep, so there are at most
      // three queries.
      new Thread(new Runnable() {
        
        @Override
        public void run() {
          for (int i = 0; i < 3; i++) {
            // A final result has already sent its message, so the dialog only closes.
            if (SearchPayOrder_pay() == true) {
              dismiss();
              return;
            }
            try {
              Thread.sleep(3000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          // Three non-final polls end on the channeling page.
          handler.sendEmptyMessage(ORDER_FAIL);
          dismiss();
        }
      }).start();
      
    }
      /**
       * Built while the dialog is constructed on the main thread, so it is bound to the main
       * looper and can update text.
       */
      private Handler mAlipayWaitHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
          StringBuffer sb = new StringBuffer();
          // msg.what is the seconds left, drawn in orange through Html.fromHtml; for example 7
          // shows "还剩 7 秒".
          sb.append("交易正在处理中，请耐心等待... &nbsp;&nbsp;还剩<font color=#fc9908 size=100> "
              + msg.what + " </font>");
          sb.append("秒");
          text.setText(Html.fromHtml(sb.toString()));
        };
      };

    };
  protected void initchanneling(){
    Intent intent = new Intent(ChannelMainActivity.this,PayChannelingActivity.class);
    startActivity(intent);
      
  }
  protected void initSuccessQuick(){
    Intent intent = new Intent(ChannelMainActivity.this,AliapQuickPaySuccessActivity.class);
    startActivity(intent);
      
  }
 
  

  /**
   * Scroller whose startScroll overloads ignore the requested duration and use mDuration, so all
   * pager animations take the same time.
   */
  public class FixedSpeedScroller extends Scroller{
    /**
     * Default 1500 ms; onCreate sets 200 right after installing this scroller.
     */
    private int mDuration = 1500;
    public FixedSpeedScroller(Context context) {
      super(context);
    }
    public FixedSpeedScroller(Context context, Interpolator interpolator) {
      super(context, interpolator);
    }
    /**
     * The duration argument is dropped in favour of mDuration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy,int duration) {
      super.startScroll(startX, startY, dx, dy, mDuration);
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
      super.startScroll(startX, startY, dx, dy, mDuration);
    }
    public void setmDuration(int time) {
      mDuration=time;
    }
    public int getmDuration() {
      return mDuration;
}
  }
  
  /**
   * Key listener for the confirm, unbind and unbind-success dialogs. It handles only ACTION_DOWN
   * of back, right and left, moving selection and focus along a fixed button order; every other
   * key goes to the superclass onKeyDown, bypassing this class's override.
   */
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean is = false;
    // Consuming back on key down keeps these dialogs from closing on back; the key up goes to the
    // final else.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      is = !is;
    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
        && dialog_select != null && isDialog_select && dialog_select.isShowing()
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      // On the confirm dialog, right moves confirm to unbind to other channel; on the last button
      // it falls to the superclass.
      if (customButton.hasFocus()) {
        customButton.setSelected(false);
        customButton1.setSelected(true);
        customButton1.setFocusable(true);
        customButton1.requestFocus();
        is = !is;
      } else if (customButton1.hasFocus()) {
        customButton1.setSelected(false);
        customButton2.setSelected(true);
        customButton2.setFocusable(true);
        customButton2.requestFocus();
        is = !is;
      } else {
        is = super.onKeyDown(keyCode, event);
      }
    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
        && revoke_dialog != null && !isDialog_select && revoke_dialog.isShowing()
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      // On the unbind dialog, right moves only from confirm to return.
      if (customButton_remove_sure.hasFocus()) {
        customButton_remove_sure.setSelected(false);
        customButton_exit.setSelected(true);
        customButton_exit.setFocusable(true);
        customButton_exit.requestFocus();
        is = !is;
      } else {
        is = super.onKeyDown(keyCode, event);
      }
    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
        && dialog_select != null && isDialog_select && dialog_select.isShowing()
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      // Left reverses the confirm dialog's order, from other channel to unbind to confirm.
      if (customButton2.hasFocus()) {
        customButton2.setSelected(false);
        customButton1.setSelected(true);
        customButton1.setFocusable(true);
        customButton1.requestFocus();
        is = !is;
      } else if (customButton1.hasFocus()) {
        customButton1.setSelected(false);
        customButton.setSelected(true);
        customButton.setFocusable(true);
        customButton.requestFocus();
        is = !is;
      } else {
        is = super.onKeyDown(keyCode, event);
      }
    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
        && revoke_dialog != null && !isDialog_select && revoke_dialog.isShowing()
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      if (customButton_exit.hasFocus()) {
        customButton_exit.setSelected(false);
        customButton_remove_sure.setSelected(true);
        customButton_remove_sure.setFocusable(true);
        customButton_remove_sure.requestFocus();
        is = !is;
      } else {
        is = super.onKeyDown(keyCode, event);
      }
    } else {
      is = super.onKeyDown(keyCode, event);
    }
    return is;
  }
    
  /**
   * A null value is sent as an empty string; otherwise UTF-8 form encoding is applied, so "a b&c"
   * becomes "a+b%26c".
   */
  private String urlEncoder(String str) throws UnsupportedEncodingException {
    return str == null ? "" : URLEncoder.encode(str, "UTF-8");
  }

  /**
   * Opens the fail page with the message. A network error forbids going back with canback "false";
   * any other code, such as INIT_HUANPAY_FAIL, passes "true".
   */
  private void initViewPayFail(int requestCode,String strFromPay) throws RemoteException {
    Log.print("initViewPayFail");
    Intent intent = new Intent(this, PayFailActivity.class);
    intent.putExtra("info", strFromPay);
    intent.putExtra("from", "pay");
    switch (requestCode) {
    case NETWORK_ERROR:
      intent.putExtra("canback", "false");
      break;
    default:
      intent.putExtra("canback", "true");
    }
    startActivity(intent);
  }
  
  /**
   * Goes through handler so worker threads can call it; while the instance is null the request is
   * dropped and no dialog appears.
   */
  private void showWaitDialog() {
    handler.sendEmptyMessage(SHOU_WAITDIALOG);
  }
  
  /**
   * Opens the completed page with the message; any code other than ORDERCOMPLETED_SUCCESS would
   * get canback "true".
   */
  protected void initViewPayOrderCompleted(int requestCode,String strFromPay) {
    Log.print("initViewPaysuccess");
    Intent intent = new Intent(this, PaycomdSuccessActivity.class);
    intent.putExtra("info", strFromPay);
    intent.putExtra("from", "pay");
    switch (requestCode) {
    case ORDERCOMPLETED_SUCCESS:
      intent.putExtra("canback","false");
      break;
    default:
      intent.putExtra("canback","true");
    }
    startActivity(intent);
  }
  private void dismissWaitDialog() {
    if (waitDialog != null && waitDialog.isShowing()) {
      waitDialog.dismiss();
    }
    // Cleared even when not showing, so the next SHOU_WAITDIALOG always builds a new dialog.
    waitDialog = null;
  }

  /**
   * Registered on the pager, but all three callbacks do nothing.
   */
  class MyListener implements ViewPager.OnPageChangeListener{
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
  /** 按订单金额筛选可用的支付渠道 */
  private String[] payChannelsChoose(String[] channelArray) {
	  // Removes channels the order amount cannot use. With amount 0.5 and ["00","05","09"], "05"
	  // is dropped (below 1) and "09" kept (0.1 to 100), giving ["00","09"].
	  for (int i = 0; i < channelArray.length; i++) {
			Log.e("刷选支付渠道--->channelArray:", channelArray[i]);
      }
      ArrayList<String> list=new ArrayList<String>();

      // Reads the amount through HuanPay2Application, which initDatas has just set to the same
      // result; a non-numeric amount throws NumberFormatException.
      double orderAmount = Double.parseDouble(HuanPay2Application.mInitPayResult.orderAmount);
      
      for(int i=0;i<channelArray.length;i++){
    	  
    	  if(channelArray[i].equals("09")){
    		  if(orderAmount>=0.1&&orderAmount<=100)
    		  list.add(channelArray[i]);
    	  }else if(channelArray[i].equals("05")){
    		  if(orderAmount>=1)
    		  list.add(channelArray[i]);
    	  }else{
    		  list.add(channelArray[i]);
    	  }
      }

      // Copies the list back into a new array sized to the kept count, preserving the original
      // order.
      channelArray = new String[list.size()];
      for (int i = 0; i < channelArray.length; i++) {
        channelArray[i] = list.get(i);
        Log.e("刷选支付渠道--->doChannels:", channelArray[i]);
      }
      return channelArray;
  }


  /**
   * Runs on a worker thread, started from the IS_SETPWD_TRUE case. The wait dialog is posted to
   * handler first, so it is shown before any result; all other UI work goes through
   * payWaitHandler, and errorInfo is set before each message so the handler reads the matching
   * text.
   */
  private void payWaitInitData() {
	  // Posts the progress request through the main handler before the blocking call below.
	  showWaitDialog();
	  ConnectFactory connectFactory = ConnectFactory.getInstance();
	  initHuanPayResult = connectFactory.initHuanPay("orderNo=" + mInitPayResult.orderNo);
	  // The application copy is overwritten even when the call returned null.
	  HuanPay2Application.mInitHuanPayResult = initHuanPayResult;
	  if (initHuanPayResult == null) {
		  errorInfo = getString(R.string.network_error);
		  payWaitHandler.sendEmptyMessage(NETWORK_ERROR);
		  return;
	  } else {
		  errorInfo = initHuanPayResult.errorInfo;
		  if (initHuanPayResult.isSuccess) {
			  // An empty rechargeHuanAmount opens HuanPayTimelyActivity through HUAN_AMOUNT_BIG;
			  // any other value opens HuanRechargeTimelyActivity through HUAN_AMOUNT_SMALL.
			  if ("".equals(initHuanPayResult.rechargeHuanAmount)) {
				payWaitHandler.sendEmptyMessage(HUAN_AMOUNT_BIG);
			  } else {
				  payWaitHandler.sendEmptyMessage(HUAN_AMOUNT_SMALL);
			  }
		  } else {
			  // A not-success reply is either an already-paid order, shown with a fixed message,
			  // or a generic fail page.
			  if ("orderCompleted".equals(initHuanPayResult.respResult)) {
				  errorInfo = "订单已经支付";
				  payWaitHandler.sendEmptyMessage(ORDERCOMPLETED_SUCCESS);
			  } else {
				  payWaitHandler.sendEmptyMessage(INIT_HUANPAY_FAIL);
			  }
		  }
	  }
  }

/**
 * Codes sent only by payWaitInitData, apart from SHOW_WAIT_DIALOG, which only this handler's
 * switch names.
 */
private final int INIT_HUANPAY_FAIL = 15;
private final int HUAN_AMOUNT_BIG = 14;
private final int HUAN_AMOUNT_SMALL = 13;
private final int SHOW_WAIT_DIALOG = 12;

/**
 * Second handler for the wallet-balance flow. Its codes reuse numbers from the main handler (15 is
 * also AUTH_PAY_SUCCESS, 13 and 12 are also INIT_CHANNEL_10 and INIT_CHANNEL_09), so these codes
 * must only ever be sent to payWaitHandler and never to handler.
 */
private Handler payWaitHandler = new Handler() {
	  // Not gated on channelMainActivityInstance, so wallet results are handled even after onStop;
	  // any exception thrown while opening a screen is caught and logged.
	  public void handleMessage(Message message) {
	    try {
	      switch (message.what) {
	      // Routes the show request back through the main handler's SHOU_WAITDIALOG case.
	      case SHOW_WAIT_DIALOG:
	        showWaitDialog();
	        break;
	      case HUAN_AMOUNT_SMALL:
	    	  android.util.Log.e("HuanPayDebug", "HUAN_AMOUNT_SMALL==============");
	        dismissWaitDialog();
	        Intent intent = new Intent(ChannelMainActivity.this, HuanRechargeTimelyActivity.class);
	        intent.putExtra("InitPayResult", mInitPayResult);
	        intent.putExtra("InitHuanPayResult", initHuanPayResult);
	        intent.putExtra("huanID", huanID);
	        startActivity(intent);
	        break;
	      case HUAN_AMOUNT_BIG:
	    	  android.util.Log.e("HuanPayDebug", "HUAN_AMOUNT_BIG==============");
	        dismissWaitDialog();
	        Intent intent1 = new Intent(ChannelMainActivity.this, HuanPayTimelyActivity.class);
	        intent1.putExtra("InitPayResult", mInitPayResult);
	        intent1.putExtra("InitHuanPayResult", initHuanPayResult);
	        intent1.putExtra("huanID", huanID);
	        startActivity(intent1);
	        break;
	      // A wallet init failure opens the fail page with canback "true", so the user can return
	      // and pick another channel.
	      case INIT_HUANPAY_FAIL:
	    	  dismissWaitDialog();
	    	  initViewPayFail(INIT_HUANPAY_FAIL,errorInfo);
	      break;
	      case ORDERCOMPLETED_SUCCESS:
	    	  dismissWaitDialog();
	          initViewPayOrderCompleted(ORDERCOMPLETED_SUCCESS,errorInfo);
	         break;
	      case NETWORK_ERROR:
	          dismissWaitDialog();
	          initViewPayFail(NETWORK_ERROR,errorInfo);
	          break;
	      default:
	        break;
	      }
	    } catch (Exception e) {
	    	Log.e("ChannelMainActivity==payWaitHandler==", e.getMessage());
	      e.printStackTrace();
	    }
	  }
	};
}
