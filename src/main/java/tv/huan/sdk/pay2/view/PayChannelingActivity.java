/*
 * Waiting screen that shows the SDK version and a single focused "返回" button. Pressing the button
 * finishes every activity in exitPayActivityList, then this one; this screen never adds itself to
 * that list, so it must finish itself as well. The Back key is swallowed, so the button is the
 * only way out.
 */
package tv.huan.sdk.pay2.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;

public class PayChannelingActivity extends Activity {

	private TextView ver_code;// 版本号
	private LinearLayout exit;// 返回商户
	
	/**
	 * Tag given to the CustomButton; the button posts it to mHandler to trigger the exit.
	 */
	public static final int CUSTOM_BUTTON_EXIT = 1008;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CUSTOM_BUTTON_EXIT:
				// Closes every registered payment screen, such as InitMainActivity, before this
				// one.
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

		setContentView(R.layout.pay_channelingl);

		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		
		exit = (LinearLayout) findViewById(R.id.pay_fail_exit);
		
		CustomButton customButton = new CustomButton(this, mHandler, "返回", HuanPay2Application.button_width, HuanPay2Application.button_height, 26, HuanPay2Application.density);
		customButton.setTag(CUSTOM_BUTTON_EXIT);
		exit.addView(customButton);
		customButton.setSelected(true);
		customButton.setFocusable(true);
		// Focus is put on the button at once, so the remote's confirm key hits it without
		// navigation.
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

			// Returning true consumes Back, so the screen can only be left through the button.
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
