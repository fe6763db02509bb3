/*
 * Shows the result of a successful recharge: the amount, any bonus and the remaining balance, read
 * from the shared rechargeInfo string. It also adds two custom buttons, "继续充值" and "退出". Each
 * button gets this activity's handler and a tag holding one of the two message codes, and the
 * handler either exits or finishes. On create, the activity adds itself to exitPayActivityList.
 * onKeyDown consumes Back and moves the selected state between the two buttons with left and
 * right.
 */
package tv.huan.sdk.pay2.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class RechargeGiveSuccessActivity extends UserActionBaseActivity
		implements View.OnClickListener {
	private TextView recharge_success;
	private TextView recharge_remaining;
	private LinearLayout continue_recharge, exit_button;
	private CustomButton customButton, customButton1;
	private TextView ver_code;
    public static final int CUSTOM_BUTTON_EXIT = 1008;
    public static final int CUSTOM_BUTTON_RECHARGE = 1009;


	/**
	 * Both CustomButtons are built with this handler, and their tags match the two codes switched
	 * on here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				
			
			switch (msg.what) {
		
			case CUSTOM_BUTTON_EXIT:
				exit();
				break;
			case CUSTOM_BUTTON_RECHARGE:
				// If payAmount is null or empty, every activity in exitRechargeActivityList is
				// finished along with this one, closing the whole recharge flow. Otherwise only
				// this screen closes.
				if(HuanPay2Application.mGetPayChannel.payAmount == null || HuanPay2Application.mGetPayChannel.payAmount.equals("")){
					Log.print("mGetPayChannel.payAmount = "+HuanPay2Application.mGetPayChannel.payAmount);
					for (Activity activity : HuanPay2Application.exitRechargeActivityList) {
						activity.finish();
					}
					finish();
			    }else{
			    	finish();
			    }
				break;
			}
		};

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huan_recharge_success);
		// The list lets other code finish this screen together with the rest of the payment
		// screens.
		HuanPay2Application.exitPayActivityList.add(this);
		
		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		initView();
		initDatas();
	}

	private void initView() {
		// Fields are amount|bonus|balance, and index 2 is read below. String.split drops trailing
		// empty fields, so "100|20|" gives only two elements and indexing fails. "100||350" keeps
		// three elements.
		String[] recharge = HuanPay2Application.rechargeInfo.split("\\|");

		recharge_success = (TextView) findViewById(R.id.recharge_success);
		recharge_remaining = (TextView) findViewById(R.id.recharge_remaining);

		// A bonus field of "" or "0" selects the message without the reward clause. For example,
		// "100|0|350" reports only the 100 recharged, while "100|20|350" adds the 20 bonus.
		if("".equals(recharge[1])|| "0".equals(recharge[1]) || recharge[1] == null){
			recharge_success.setText("充值成功！您已成功充值"
					+ recharge[0] + "个欢币" );
		}else{
			recharge_success.setText("充值成功！您已成功充值"
					+ recharge[0] + "个欢币，并获得" +recharge[1]+"个欢币的奖励!");
		}
		// The balance field fills the format argument of the string resource.
		recharge_remaining.setText(getResources().getString(R.string.huan_recharge_success_text_1, recharge[2]));
		
		continue_recharge = (LinearLayout) findViewById(R.id.continue_recharge);
		exit_button = (LinearLayout) findViewById(R.id.exit_button);
		
		customButton = new CustomButton(this, mHandler,
				"继续充值", HuanPay2Application.button_width,
				HuanPay2Application.button_height, 26,
				HuanPay2Application.density);
		customButton.setTag(CUSTOM_BUTTON_RECHARGE);
		continue_recharge.addView(customButton);

		// The continue button starts selected and focused, which is the state the right-arrow
		// branch of onKeyDown checks for.
		customButton.setSelected(true);
		customButton.setFocusable(true);
		customButton.requestFocus();
		
		customButton1 = new CustomButton(this, mHandler, "退出",
				HuanPay2Application.button_width,
				HuanPay2Application.button_height, 26,
				HuanPay2Application.density);
		customButton1.setTag(CUSTOM_BUTTON_EXIT);
		exit_button.addView(customButton1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initDatas() {

	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean onKeyDown = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// the back key is consumed and does nothing on this screen
	    	onKeyDown = true;
		}
		else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
				&& customButton.hasFocus()){
			// Right only moves from the continue button to the exit button, and left only moves
			// back. Selection is swapped by hand so that only one button shows as selected.
			customButton.setSelected(false);
			customButton1.setSelected(true);
			customButton1.setFocusable(true);
			customButton1.requestFocus();
			
			onKeyDown = true;
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
				&& customButton1.hasFocus()){
			customButton1.setSelected(false);
			customButton.setSelected(true);
			customButton.setFocusable(true);
			customButton.requestFocus();
			
			onKeyDown = true;
		}else{
			// Every other key goes to default handling, including right on the exit button and
			// left on the continue button.
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	
}
