/*
 * Shows the success screen after a quick payment, with a single "返回商户" button that reports success
 * to the caller. On click, the handler picks the pay or recharge remote callback list from
 * HuanPay2Application.payorRecharge, looks up the entry for payTag, calls it with the success
 * code, and then exits. The back key is swallowed, so the button is the only way to leave.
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
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.server.MainService;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class AliapQuickPaySuccessActivity extends UserActionBaseActivity {

	public static final int CUSTOM_BUTTON_EXIT = 1008;
	private TextView ver_code;
	private String logInfo;
	private String canback;
	private String from;
	private LinearLayout exit;
	private String tag;
	private boolean rechargeFromPay;
	private boolean firstUsedBoolean;
	/**
	 * Receives the button's tag as msg.what once the CustomButton click animation has finished.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CUSTOM_BUTTON_EXIT:
				try {

					// Any value other than "pay" goes to the recharge callback list.
					if ("pay".equals(HuanPay2Application.payorRecharge)){
						MainService.payRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");// 返回服务进行回调
					} else {
						MainService.rechargeRomoteCallbackList.get(HuanPay2Application.payTag).callback(HuanPay2Application.success, "success");// 返回服务进行回调
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				exit();
				break;

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliay_pay_success);
		// Registered in the shared activity list so that app-wide exit code can reach it.
		HuanPay2Application.activeActivityList.add(this);
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		logInfo = getIntent().getStringExtra("info");
		canback = getIntent().getStringExtra("canback");
		from = getIntent().getStringExtra("from");
		tag = getIntent().getStringExtra("tag");
		rechargeFromPay = getIntent().getBooleanExtra("rechargeFromPay", false);

		exit = (LinearLayout) findViewById(R.id.pay_fail_exit);

		CustomButton customButton = new CustomButton(this, mHandler, "返回商户", HuanPay2Application.button_width, HuanPay2Application.button_height, 26,
				HuanPay2Application.density);
		// This tag becomes the message's what value and selects CUSTOM_BUTTON_EXIT in mHandler.
		customButton.setTag(CUSTOM_BUTTON_EXIT);
		exit.addView(customButton);
		customButton.setSelected(true);
		customButton.setFocusable(true);
		customButton.requestFocus();// 获取焦点
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Consumed here so back cannot leave without the callback being made.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);// 不做处理显示默认设置
		}
	}


}
