/*
 * Shows a phone card payment failure page with a fixed error number and one return button.
 * Pressing the button finishes every activity in HuanPay2Application.exitPayActivityList,
 * including this one, since onCreate adds it.
 */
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
	
	private CustomButton customButtonReturn;
	private TextView displayTextView,ver_code;
	private static final int CUSTOM_BUTTON_RETURN = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.phone_recharge_fail);
		HuanPay2Application.exitPayActivityList.add(this);
		
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		
		displayTextView=(TextView)findViewById(R.id.textView_phone_pay_fail_information);
		// Always 404; nothing from the intent feeds this text.
		int errNumInt = 404;
		displayTextView.setText(getString(R.string.phone_pay_fail_str, errNumInt));
		
		LinearLayout linearLayoutCustomButtonReturn = (LinearLayout) findViewById(R.id.LinearLayout_phone_pay_fail_return_merchant);
		customButtonReturn = new CustomButton(
				PhoneRechargeFailActivity.this,mHandler,"返回商户",
				HuanPay2Application.button_width,
				HuanPay2Application.button_height,30,
				HuanPay2Application.density);
		customButtonReturn.setTag(CUSTOM_BUTTON_RETURN);
		linearLayoutCustomButtonReturn.addView(customButtonReturn);
		// Focused at start, so the remote's OK key reaches it without any navigation.
		customButtonReturn.setSelected(true);
		customButtonReturn.setFocusable(true);
		customButtonReturn.requestFocus(); 
	}

	/**
	 * Message code 100 matches the tag set on the return button. The loop finishes each registered
	 * payment page.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CUSTOM_BUTTON_RETURN:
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
