/*
 * Failure screen: it shows the "info" extra and offers a single "返回" button. Pressing the button
 * reports the failure to the merchant through a remote callback, then closes every screen in
 * exitPayActivityList and itself. The callback is looked up by tag, in the pay list or the
 * recharge list depending on HuanPay2Application.payorRecharge. The Back key is blocked, so the
 * callback is only sent from the button.
 */
package tv.huan.sdk.pay2.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.server.MainService;

/**
 * <p>
 * Title: PayFailActivity.java
 * </p>
 * <p>
 * Description: 显示失败信息页面
 * </p>
 * 
 */
public class PayFailActivity extends Activity {

	private LinearLayout exit;// 返回商户
	private TextView ver_code;// 版本号
	private TextView payFailLog;// 支付失败log信息

	private String logInfo;
	
	private String canback;
	
	private String from;
	
	private String tag;
	
	private boolean rechargeFromPay = false;
	
	private boolean firstUsedBoolean ;
	
	public static final int CUSTOM_BUTTON_EXIT = 1008;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CUSTOM_BUTTON_EXIT:
				// 按支付或充值把失败结果回调给商户
				try {
					// The literal comes first, so a null payorRecharge takes the recharge branch
					// instead of throwing.
					if("pay".equals(HuanPay2Application.payorRecharge))
					{
						// The pay callback is keyed by the payTag stored when InitMainActivity
						// read the "tag" extra.
						MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.fail,logInfo);
					}
					else
					{
						// the legacy RechargeActivity passes its merchant's tag as the extra "tag"
						MainService.rechargeRomoteCallbackList.get(tag != null ? tag : HuanPay2Application.payTag).callback(HuanPay2Application.fail,logInfo);
					}
				} catch (RemoteException e) {
					// A RemoteException is only logged, so the screens below are still closed when
					// the merchant's callback fails.
					e.printStackTrace();
				}
				
				for (Activity act : HuanPay2Application.exitPayActivityList) {
					act.finish();
				}
				finish();
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_fail);
		
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		
		payFailLog = (TextView) findViewById(R.id.pay_fail_log);
		// Extras written by the starter, e.g. InitMainActivity's initViewPayFail sets info, from
		// and canback.
		logInfo = getIntent().getStringExtra("info");
		canback = getIntent().getStringExtra("canback");
		from = getIntent().getStringExtra("from");
		tag = getIntent().getStringExtra("tag");
		rechargeFromPay = getIntent().getBooleanExtra("rechargeFromPay", false);

		Log.print("PayFailActivity-->"+logInfo);
		payFailLog.setText(logInfo);
		
		exit = (LinearLayout) findViewById(R.id.pay_fail_exit);
		
		CustomButton customButton = new CustomButton(this, mHandler, "返回", HuanPay2Application.button_width, HuanPay2Application.button_height, 26, HuanPay2Application.density);
		customButton.setTag(CUSTOM_BUTTON_EXIT);
		exit.addView(customButton);
		customButton.setSelected(true);
		customButton.setFocusable(true);
		customButton.requestFocus();

	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// 屏蔽返回键
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
