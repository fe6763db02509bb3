/*
 * Success screen: it joins exitPayActivityList and shows the paid amount and remaining balance
 * from the "huanAmount" and "accountBalance" extras. Each value is placed into a string resource.
 * A focused "返回商户" button posts CUSTOM_BUTTON_EXIT to mHandler, which calls the inherited exit().
 * Back is swallowed, so leaving goes through that button.
 */
package tv.huan.sdk.pay2.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * <p>
 * Title: PaySuccesstimelyActivity.java
 * </p>
 * <p>
 * Description: 支付成功
 * </p>
 * 
 */
public class PaySuccesstimelyActivity extends UserActionBaseActivity {
	
	private TextView recharge_success;
	private TextView recharge_remaining;
	private LinearLayout exit_user_button;
	private LinearLayout recharge_act_button;
	private CustomButton customButton;
	private String huanAmount;
	private String accountBalance;
	private TextView ver_code;// 版本号
	
	public static final int CUSTOM_BUTTON_EXIT = 1008;
	public static final int CUSTOM_BUTTON_RECHARGE = 1009;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only CUSTOM_BUTTON_EXIT is handled here; any other code posted to this handler is
			// ignored.
			switch (msg.what) {
			case CUSTOM_BUTTON_EXIT:
				exit();
				break;
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huan_pay_success);
		
		// 把当前Activity加入队列
		HuanPay2Application.exitPayActivityList.add(this);
		
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		
		huanAmount = getIntent().getStringExtra("huanAmount");
		accountBalance = getIntent().getStringExtra("accountBalance");

		// initView needs huanAmount and accountBalance, so the extras are read first.
		initView();
		initDatas();
	}
	
	private void initView() {
		recharge_success = (TextView) findViewById(R.id.recharge_success);
		recharge_remaining = (TextView) findViewById(R.id.recharge_remaining);
		exit_user_button = (LinearLayout) findViewById(R.id.exit_user_button);
		recharge_act_button = (LinearLayout) findViewById(R.id.recharge_act_button);
		// The extras are placed into the format resources as arguments, so the wording lives in
		// the resources and only the numbers come from the intent.
		recharge_success.setText(getResources().getString(R.string.huan_pay_success_text, huanAmount));
		recharge_remaining.setText(getResources().getString(R.string.huan_pay_success_text_1, accountBalance));
		
		customButton = new CustomButton(this, mHandler, "返回商户", HuanPay2Application.button_width, HuanPay2Application.button_height,26, HuanPay2Application.density);
		customButton.setTag(CUSTOM_BUTTON_EXIT);
		exit_user_button.addView(customButton);
		customButton.setSelected(true);
		customButton.setFocusable(true);
		// The button gets focus at once, so the remote's confirm key exits without navigation.
		customButton.requestFocus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	private void initDatas(){
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// 屏蔽返回键
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
