/*
 * Shows a GoLive payment screen for either a product payment or a Huan-coin recharge, chosen by
 * the isfrompay intent extra, and reports the outcome to the caller. Every UI change goes through
 * mHandler: button presses, the wait dialog and the success or failure panels arrive as messages
 * whose what codes match the tags on the CustomButton views. onStart builds the GoLiveCallBack
 * that payWithGoLive hands to GoLivePayManager and runs checkOrderNo once on a background thread.
 * A callback with state 1 runs checkOrderNo again. The exit buttons notify the MainService remote
 * callback selected by HuanPay2Application.payorRecharge and payTag, then close the screen.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellania.paysdk.GoLivePayManager;
import com.sellania.paysdk.aidl.GoLiveCallBack;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.server.ConnectFactory;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.update.MyProgressDialog;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * 
 * <br>
 * 类描述:Golive支付相关。
 */

public class GoLivePayActivity extends UserActionBaseActivity {

    
    /**
     * Read from the "isfrompay" extra in onCreate, defaulting to true. True means a product
     * payment: the product name is shown and checkOrderNo queries initHuanPay. False means a
     * recharge: the amount is shown and checkOrderNo queries searchPayOrder.
     */
    private boolean mIsfrompay = true;
    
    
    
    /**
     * Pay order number from the intent. It is used in every user-action report and, for recharges,
     * as the query key in checkOrderNo.
     */
    private String  payOrderNo = "";
    /**
     * initViews starts with ll1 visible and ll2 gone. showSuccess and showFail swap them so that
     * the result text in ll2 replaces the pending view.
     */
    private LinearLayout mLinearLayout_content_ll1;
	private LinearLayout mLinearLayout_content_ll2;
	/**
	 * Written by checkOrderNo just before it posts NETWORK_ERROR or PAY_FAIL, and read by the
	 * NETWORK_ERROR branch of mHandler. It may be written off the UI thread when checkOrderNo runs
	 * from onStart's thread.
	 */
	private String errorInfo;
    private GoLivePayManager mPayManager;
    /**
     * Built on the first onStart and reused afterwards. payWithGoLive passes it to
     * GoLivePayManager, so a button press relies on onStart having run first.
     */
    private GoLiveCallBack mGoLiveCallBack  = null;

    /**
     * CUSTOM_BUTTON and the two EXIT codes equal the tags set on the buttons in initViews,
     * showSuccess and showFail. The other codes are posted by checkOrderNo and the GoLive
     * callback.
     */
    private final int CUSTOM_BUTTON = 110;
    private final int CUSTOM_BUTTON_EXIT_SUCCESS = 111;
    private final int SHOW_WAITDIALOG = 112;
    private final int NETWORK_ERROR = 113;
    private final int PAY_SUCCESS = 114;
    private final int PAY_FAIL=115;
    private final int HIDE_WAITDIALOG = 116;
    private final int CUSTOM_BUTTON_EXIT_FAIL = 117;
    protected MyProgressDialog waitDialog;
    /**
     * Created during construction on the main thread, so it handles messages there. Because of
     * this, checkOrderNo and the GoLive callback can post from any thread and all view changes
     * still happen on the UI thread.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == CUSTOM_BUTTON) {
            	
            	// Reports the confirm press, with "1" as the third argument, before starting the
            	// GoLive payment.
            	UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo,"10-01", "1", UserAcionManager.getFormatCurrentTime(enterTime), null, null);
            	payWithGoLive();
                
            } else if (msg.what == CUSTOM_BUTTON_EXIT_SUCCESS) {
            	
            	// The success result goes to the remote callback registered under payTag in the
            	// pay list or the recharge list, picked by payorRecharge. A RemoteException is
            	// only logged, so exit() still runs.
            	try {
                    if("pay".equals(HuanPay2Application.payorRecharge)){
                        MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
                    }else{
                        MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
                        
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                
                exit();
                
            } else if (msg.what == CUSTOM_BUTTON_EXIT_FAIL) {
            	try {
            		// Reports the failure with "0" as the last argument and then sends a fail
            		// callback. Unlike the success branch, which calls exit(), this branch ends
            		// with finish().
            		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo,"10-01", "",  UserAcionManager.getFormatCurrentTime(enterTime), null, "0");
                    if("pay".equals(HuanPay2Application.payorRecharge)){
                        MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.fail, "支付失败！");
                    }else{
                        MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.fail, "支付失败！");
                        
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            	finish();
            	
            }   else if (msg.what == SHOW_WAITDIALOG) {
                
                // The dialog is built on the first SHOW_WAITDIALOG and reused by every later one.
                if (waitDialog == null) {
                    waitDialog = new MyProgressDialog(GoLivePayActivity.this);
                    waitDialog.setIndeterminate(true);
                }
                waitDialog.show();
            } else if (msg.what == PAY_SUCCESS) {

				showSuccess();
			} else if (msg.what == NETWORK_ERROR) {
				
				showToast(errorInfo);
				
			} else if (msg.what == PAY_FAIL) {
				Log.i("showFail>>>>m",String.valueOf(msg.obj));
				showFail(String.valueOf(msg.obj));
				
			} else if (msg.what == HIDE_WAITDIALOG) {
                // HIDE can arrive when the dialog was never created or is already dismissed, so
                // both conditions are checked.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        
        }
        
    };
    
    /**
     * Last state reported by the GoLive callback, where 1 means the SDK reports success.
     */
    private int payCallState=0;
    /**
     * Stays true until the background check started in onStart returns. While it is true,
     * checkOrderNo does not report a pending order as a failure.
     */
    private boolean isOneStarted =true;
	private boolean isCallBacked =false;

	private TextView user_id;
	private TextView textView_huan_recharge_need;
	private TextView digitsEditTextCount;
	private LinearLayout mButtonSure;
	private TextView ver_code;


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.golive_pay);
        
        HuanPay2Application.activeActivityList.add(this);
        HuanPay2Application.exitPayActivityList.add(this);
        
        mIsfrompay = getIntent().getBooleanExtra("isfrompay", true);
        
        payOrderNo=getIntent().getStringExtra("payOrderNo");
        // Kept so that onDestroy can call destory() on the same manager.
        mPayManager = GoLivePayManager.getInstance(this);
        initViews();
    }

    @Override
	protected void onStart() {
		
		super.onStart();
		// The callback is built only when none exists, so every stop/start cycle reuses the same
		// instance.
		if (mGoLiveCallBack == null) {
			mGoLiveCallBack = new GoLiveCallBack() {
				
				private static final long serialVersionUID = 71950052038168182L;

				@Override
				public void callback(int state, final String log) {

					Log.i("showFail>>>>", log);
					payCallState = state;

					// 当callBackResult为1时表示支付成功，其他为支付失败
					if (payCallState == 1) {

						// For state 1 the server is queried before success is shown. The callback
						// alone does not switch the screen. checkOrderNo runs on the callback's
						// thread, and isCallBacked is set only if it does not throw.
						try {
							checkOrderNo();
							isCallBacked =true;
							
						} catch (Exception e) {
							e.printStackTrace();
						}           
					}else {
						// The SDK's log text travels in msg.obj. showFail turns it into the reason
						// line.
						Message msg=mHandler.obtainMessage();
						msg.obj=log;
						Log.i("showFail>>>>", log);
						msg.what=PAY_FAIL;
						msg.sendToTarget();
						
					}

				}
			};

		}
		
		// The check is a network call, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
		            checkOrderNo();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				// Cleared once this check finishes. From then on, checkOrderNo posts PAY_FAIL for
				// an order that is not completed.
				isOneStarted=false;
			}
		}).start();
		// Reports that the screen became visible, using enterTime. onStop sends the matching
		// report with invisibleTime.
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo,"10-01", "",  UserAcionManager.getFormatCurrentTime(enterTime), null, null);
		

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Same report as in onStart, but with the time passed in the invisibleTime position
		// instead of enterTime.
		UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo,"10-01", "", null, UserAcionManager.getFormatCurrentTime(invisibleTime) , null);
		
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(mPayManager != null)
            mPayManager.destory();
        
	}


    
    
    private void initViews() {
    	ver_code=(TextView)findViewById(R.id.ver_code);
    	ver_code.setText(HuanPay2Application.ver_code);
		mLinearLayout_content_ll1 = (LinearLayout) findViewById(R.id.golive_pay_content_ll1);
		mLinearLayout_content_ll1.setVisibility(View.VISIBLE);
		mLinearLayout_content_ll2 = (LinearLayout) findViewById(R.id.golive_pay_content_ll2);
		mLinearLayout_content_ll2.setVisibility(View.GONE);
		
		user_id=(TextView)findViewById(R.id.textView_huan_recharge_timely_user_id);
        if(mIsfrompay){
        	user_id.setText("商品名称: "+HuanPay2Application.productName);
        }else{
        	user_id.setText("充值金额: "+HuanPay2Application.rechargeAmount+" 欢币");
        }
        
        textView_huan_recharge_need = (TextView) findViewById(R.id.textView_huan_recharge_timely_need);
        // The payAmount extra is shown exactly as received. If the extra is absent, the
        // concatenation shows "null" here, while the next text view is left empty.
        textView_huan_recharge_need.setText("应付金额: "+getIntent().getStringExtra("payAmount")+" 元");
        digitsEditTextCount = (TextView) findViewById(R.id.digitsEditText_huan_recharge_timely_count);
        digitsEditTextCount.setText(getIntent().getStringExtra("payAmount"));
        mButtonSure = (LinearLayout) findViewById(R.id.button_huan_recharge_timely_sure);
        
		CustomButton customButtonSure = new CustomButton(this, mHandler,
				"确认", HuanPay2Application.button_width,
				HuanPay2Application.button_height,
				(int) getResources().getDimension(R.dimen.dialog_customButton_textSize_hdpi),
				HuanPay2Application.density);
		// The tag equals CUSTOM_BUTTON, which the handler answers by reporting the press and
		// calling payWithGoLive. Focus and selection go to this button so it can be pressed
		// without moving focus first.
		customButtonSure.setTag(CUSTOM_BUTTON);
		customButtonSure.setVisibility(View.VISIBLE);
		customButtonSure.setFocusable(true);
		customButtonSure.setSelected(true);
		customButtonSure.requestFocus();
		mButtonSure.addView(customButtonSure);
        
        
        
    }
    
    /**
     * 启动GoLive支付.
     * 
     */
    public void payWithGoLive() {

        // Without a payParameter extra, the activity closes without calling back to the caller.
        String params = getIntent().getStringExtra("payParameter");
        if (!TextUtils.isEmpty(params)) {
            // The SDK receives mGoLiveCallBack, which was created in onStart, and reports its
            // outcome through it.
            GoLivePayManager.getInstance(this).pay(params, mGoLiveCallBack);
        } else {
            finish();
        }
    }
    

    
    /**
     * 
     * <br>
     * 类描述: 支付成功
     * 
     */
    private void showSuccess() {
    	
    	// Replaces the confirm button with a single exit button tagged CUSTOM_BUTTON_EXIT_SUCCESS.
    	// This button uses a fixed text size of 26 instead of the dimension resource used in
    	// initViews.
    	mButtonSure.removeAllViews();
    	CustomButton customButtonExit = new CustomButton(this, mHandler,
				"返回商户", HuanPay2Application.button_width,
				HuanPay2Application.button_height,
				26,
				HuanPay2Application.density);

		customButtonExit.setTag(CUSTOM_BUTTON_EXIT_SUCCESS);
		mButtonSure.addView(customButtonExit);
		mLinearLayout_content_ll1.setVisibility(View.GONE);
		mLinearLayout_content_ll2.setVisibility(View.VISIBLE);
		
		TextView tvSuccess = (TextView) mLinearLayout_content_ll2.findViewById(R.id.golive_pay_content_tv_success);
		tvSuccess.setVisibility(View.VISIBLE);
		TextView tvFail = (TextView) mLinearLayout_content_ll2.findViewById(R.id.golive_pay_content_tv_fail);
		tvFail.setVisibility(View.GONE);
		customButtonExit.setFocusable(true);
		customButtonExit.setSelected(true);
		customButtonExit.requestFocus();
	}

    /**
     * 
     * <br>
     * 类描述:支付失败
     * 
     */
    private void showFail(String log) {
    	
    	Log.i("showFail>>>>",log);
    	
    	// Replaces the confirm button with one tagged CUSTOM_BUTTON_EXIT_FAIL, whose press sends
    	// the fail callback and finishes.
    	mButtonSure.removeAllViews();
    	CustomButton customButtonExit = new CustomButton(this, mHandler,
				"返回", HuanPay2Application.button_width,
				HuanPay2Application.button_height,
				26,
				HuanPay2Application.density);

		customButtonExit.setTag(CUSTOM_BUTTON_EXIT_FAIL);
		mButtonSure.addView(customButtonExit);
		mLinearLayout_content_ll1.setVisibility(View.GONE);
		mLinearLayout_content_ll2.setVisibility(View.VISIBLE);
		
		TextView tvSuccess = (TextView) mLinearLayout_content_ll2.findViewById(R.id.golive_pay_content_tv_success);
		tvSuccess.setVisibility(View.GONE);
		TextView tvFail = (TextView) mLinearLayout_content_ll2.findViewById(R.id.golive_pay_content_tv_fail);
		// The handler passes String.valueOf(msg.obj), so a null obj arrives as the text "null" and
		// only an empty string reaches the bare message. For example, the log "Apk not installed"
		// is displayed as "支付失败！原因： 支付王插件未安装".
		if(TextUtils.isEmpty(log)){
			tvFail.setText("支付失败！");
		}else{
			
			if (log.contains("Apk not installed")) {
				log = "支付王插件未安装";
			}

			tvFail.setText("支付失败！原因： " + log);
		}
		tvFail.setVisibility(View.VISIBLE);
		customButtonExit.setFocusable(true);
		customButtonExit.setSelected(true);
		customButtonExit.requestFocus();
	}
    
    /**
     * 
     * <br>
     * 描述:完成支付的时候检查一下订单号的状态
     */
    private void checkOrderNo() {
    	// The dialog is shown and hidden through messages because this method runs on onStart's
    	// thread or on the GoLive callback's thread.
    	mHandler.sendEmptyMessage(SHOW_WAITDIALOG);
		ConnectFactory connectFactory = ConnectFactory
				.getInstance();
		// A payment queries its order from mInitPayResult; a recharge queries its own pay order,
		// payOrderNo from the intent.
		InitHuanPayResult initHuanPayResult = null;
		SearchPayOrderResult searchPayOrderResult = null;
		// Only the request for the current mode is made, so the other result stays null. The
		// both-null test below is therefore true exactly when that one request returned null.
		if (mIsfrompay) {
			String parameter = "orderNo=" + HuanPay2Application.mInitPayResult.orderNo;
			initHuanPayResult = connectFactory
					.initHuanPay(parameter);
			HuanPay2Application.mInitHuanPayResult = initHuanPayResult;
			if (initHuanPayResult != null) {
				HuanPay2Application.accountBalance = initHuanPayResult.accountBalance;
			}
		} else {
			searchPayOrderResult = connectFactory.searchPayOrder("payOrderNo=" + payOrderNo);
		}
        mHandler.sendEmptyMessage(HIDE_WAITDIALOG);
		if (initHuanPayResult == null && searchPayOrderResult == null) {

			// 网络错误
			errorInfo = getString(R.string.network_error);
			mHandler.sendEmptyMessage(NETWORK_ERROR);

		} else {
			// This point is reached only when the result for the current mode is non-null, so this
			// read cannot dereference the unused null result.
			errorInfo = mIsfrompay ? initHuanPayResult.errorInfo : searchPayOrderResult.errorInfo;

			// 订单的状态：支付订单的 payOrderStatus "02" 为已完成
			if (mIsfrompay ? "orderCompleted".equals(initHuanPayResult.respResult)
					: "02".equals(searchPayOrderResult.payOrderStatus)) {
				// A completed order is reported with "1" as the last argument. "10" is stored
				// under Recent_SuccessType_Key in HuanPay_Shared, and commit() writes it
				// synchronously before PAY_SUCCESS is posted.
				UserAcionManager.getInstance().sendPaymentcanalAction(payOrderNo,"10-01",  "", UserAcionManager.getFormatCurrentTime(enterTime), null, "1");
				SharedPreferences sp = getSharedPreferences("HuanPay_Shared", Context.MODE_PRIVATE);
				sp.getString("Recent_SuccessType_Key", "-00");
				sp.edit().putString("Recent_SuccessType_Key", "10").commit();
				
				mHandler.sendEmptyMessage(PAY_SUCCESS);
				
			} else {
				// On the first check from onStart, an unpaid order posts what 0, which no handler
				// branch matches, so the confirm screen stays as it is. Later, for example after a
				// state-1 callback while the server still shows the order pending, the failure
				// panel appears instead.
				if(isOneStarted){
					mHandler.sendEmptyMessage(0);
					
				}else{
					
					errorInfo = "支付失败！";
					mHandler.obtainMessage(PAY_FAIL, errorInfo).sendToTarget();
				}
				
			}

		}
	
		
	}
    


}
