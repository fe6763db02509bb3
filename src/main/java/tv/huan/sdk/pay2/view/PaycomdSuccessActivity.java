/*
 * Shows an order that is already completed: it displays the info text from the intent and a single
 * button that reports success through a remote callback and then exits. Back is swallowed, so that
 * button is the only way out handled here. The shared payorRecharge value chooses which callback
 * list is used, and payTag selects the entry in it.
 */
package tv.huan.sdk.pay2.view;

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
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class PaycomdSuccessActivity extends UserActionBaseActivity {
	private TextView ver_code;
	private TextView payFailLog;
	private String logInfo;
	private String canback;
	private String from;
	private LinearLayout exit;
	public final static int CUSTOM_BUTTON_EXIT = 1008;
	private String tag;
	private boolean rechargeFromPay;
	private boolean firstUsedBoolean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_comdsuccess);
		// Joins the shared activeActivityList, whereas PayWaitActivity joins exitPayActivityList.
		HuanPay2Application.activeActivityList.add(PaycomdSuccessActivity.this);
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		payFailLog = (TextView) findViewById(R.id.pay_fail_log);
		logInfo = getIntent().getStringExtra("info");
		canback = getIntent().getStringExtra("canback");
		from = getIntent().getStringExtra("from");
		tag = getIntent().getStringExtra("tag");
		rechargeFromPay = getIntent().getBooleanExtra("rechargeFromPay", false);
		Log.print("PayFailActivity-->" + logInfo);
		payFailLog.setText(logInfo);
		exit = (LinearLayout) findViewById(R.id.pay_fail_exit);
		// The button's tag CUSTOM_BUTTON_EXIT matches the only case mHandler handles.
		CustomButton customButton = new CustomButton(this, mHandler, "返回商户", HuanPay2Application.button_width, HuanPay2Application.button_height, 26, HuanPay2Application.density);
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
		// Returning true consumes Back, so the user must press the button to leave.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CUSTOM_BUTTON_EXIT:
				try {
					// Any value other than "pay", including null, uses the recharge callback list.
					if("pay".equals(HuanPay2Application.payorRecharge)){
						MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
					}else{
						MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				exit();
				break;

			default:
				break;
			}
		};
	};

}
