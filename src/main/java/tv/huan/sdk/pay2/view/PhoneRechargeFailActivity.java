package tv.huan.sdk.pay2.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * 手机充值卡支付失败
 */
public class PhoneRechargeFailActivity extends UserActionBaseActivity {
	
	/**
	 * Failure page whose single button closes the whole payment flow.
	 */
	private CustomButton customButtonRetrun;
	private TextView disPlayTextView,ver_code;
	private static final int CUSTOM_BUTTON_RETRUN = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.phone_recharge_fail);
		// Registered so the return button, here or on another page, can finish every payment
		// activity together.
		HuanPay2Application.exitPayActivityList.add(this);
		
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		
		disPlayTextView=(TextView)findViewById(R.id.textView_phone_pay_fail_information);
		// The shown error number is always the fixed value 404, whatever the real failure was.
		int errNumInt = 404;
		disPlayTextView.setText(getString(R.string.phone_pay_fail_str, errNumInt));
		
		LinearLayout linearLayoutCustomButtonRetrun = (LinearLayout) findViewById(R.id.LinearLayout_phone_pay_fail_return_merchant);
		customButtonRetrun = new CustomButton(
				PhoneRechargeFailActivity.this,mHandler,"返回商户",
				HuanPay2Application.button_weith,
				HuanPay2Application.button_higth,30,
				HuanPay2Application.density);
		customButtonRetrun.setTag(CUSTOM_BUTTON_RETRUN);
		linearLayoutCustomButtonRetrun.addView(customButtonRetrun);
		customButtonRetrun.setSelected(true);
		customButtonRetrun.setFocusable(true);
		customButtonRetrun.requestFocus(); 
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CUSTOM_BUTTON_RETRUN:
				// Finishes every registered payment activity, this one included, so control
				// returns to the merchant app.
				for(Activity a : HuanPay2Application.exitPayActivityList){
					a.finish();
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_phone_recharge_fail, menu);
		return true;
	}

}
