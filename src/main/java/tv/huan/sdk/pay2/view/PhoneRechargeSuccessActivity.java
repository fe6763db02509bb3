/*
 * Shows the outcome after a phone card payment succeeds, in one of two modes chosen by the
 * "rechargeSmall" extra. When it is true, the recharge went through but the balance is short: a
 * background thread counts down on screen, then opens HuanRechargeTimelyActivity through the
 * handler and finishes. Otherwise the "payChannelRemark" extra is split into paid amount, card
 * number and balance, shown through string resources, and a return button calls the inherited
 * exit(). onKeyDown swallows back and D-pad keys, so the page is left only by the button or the
 * countdown.
 */
package tv.huan.sdk.pay2.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

/**
 * 手机充值卡支付成功
 */
public class PhoneRechargeSuccessActivity extends UserActionBaseActivity {
	private CustomButton customButtonReturn;
	private TextView successDisplayTextView,successDisplayTextView2,ver_code;// 支付成功后显示文字
	private String payChannelRemarkStr;
	private boolean payOrRechargeBoolean;
	private static final String TAG = "PhoneRechargeSuccessActivity";
	/**
	 * Set by parseString; an empty payString marks remark data that could not be read.
	 */
	private String payString = "";
	private String cardNumString = "";
	private String balanceString = "";
	private static final int CUSTOM_BUTTON_RETURN = 100;
	/**
	 * Message code the countdown thread sends when it ends.
	 */
	private static final int HUAN_RECHARGE_ACT = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_recharge_success);
		Log.e("手机充值卡支付成功", "-------->进入手机充值卡支付成功页面");
		
		HuanPay2Application.exitPayActivityList.add(this);

		payOrRechargeBoolean = getIntent().getBooleanExtra("rechargeSmall",
				false);
		payChannelRemarkStr = getIntent().getStringExtra("payChannelRemark");

		ver_code = (TextView) findViewById(R.id.ver_code);
		successDisplayTextView = (TextView) findViewById(R.id.textView_phone_pay_success_information);
		successDisplayTextView2 = (TextView) findViewById(R.id.textView_phone_pay_success_information2);
		ver_code.setText(HuanPay2Application.ver_code);
		successDisplayTextView.setText("");
		successDisplayTextView2.setText("");

		if (payOrRechargeBoolean) {
			Log.e("手机充值卡支付成功", "-------->充值成功但是余额不足");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Counts 3, 2, 1, 0 with a one-second sleep after each, so the jump comes
					// about four seconds in. Text updates are posted to mHandler because views may
					// only change on the main thread.
					for (int i = 3; i >= 0; i--) {
						// Copied into a final local so the posted Runnable can capture it.
						final int j = i;
						
						try {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									StringBuffer sb = new StringBuffer();
									sb.append("系统将在");
									sb.append("<font color=#80171b size=100> "
											+ j + " </font>");
									sb.append("秒后跳转到充值界面");

									successDisplayTextView
											.setText(Html.fromHtml(sb
													.toString()));
									
									TextView payResultTextView = (TextView) findViewById(R.id.textView_recharge_alipay_onement);
									payResultTextView.setText("充值成功!但余额不足！");
								}
							});
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The handler starts the recharge page, passing the cached init results and
					// huanID from HuanPay2Application.
					mHandler.sendEmptyMessage(HUAN_RECHARGE_ACT);
					finish();
				}
			}).start();
		} else {
			TextView payResultTextView = (TextView) findViewById(R.id.textView_recharge_alipay_onement);
			payResultTextView.setText("支付成功！");
			parseString(payChannelRemarkStr);
			if (payString.equals("")) {
				successDisplayTextView.setText("获取数据失败");
			} else {
				// The card number and balance line appears only when both were parsed; otherwise
				// only the paid amount shows.
				if (balanceString.equals("") || cardNumString.equals("") ) {
					successDisplayTextView.setText(getString(
							R.string.phone_pay_success_str, payString));
				} else {
					successDisplayTextView.setText(getString(
							R.string.phone_pay_success_str, payString));
					successDisplayTextView2.setText(getString(
							R.string.phone_pay_success_str2, cardNumString,
							balanceString));
				}
			}
			LinearLayout linearLayoutCustomButtonReturn = (LinearLayout) findViewById(R.id.LinearLayout_phone_pay_success_return_merchant);
			customButtonReturn = new CustomButton(
					PhoneRechargeSuccessActivity.this, mHandler, "返回商户",
					HuanPay2Application.button_width,
					HuanPay2Application.button_height, 30,
					HuanPay2Application.density);
			customButtonReturn.setTag(CUSTOM_BUTTON_RETURN);
			linearLayoutCustomButtonReturn.addView(customButtonReturn);
			customButtonReturn.setSelected(true);
			customButtonReturn.setFocusable(true);
			customButtonReturn.requestFocus();
		}
	}
	
	private void parseString(String payParameter){
		Log.e(TAG, "payChannelRemarkStr:" + payChannelRemarkStr);
		// An empty remark clears the amounts, which onCreate then shows as a data failure.
		if (payParameter.equals("")) {
			payString = "";
			balanceString = "";
		}else {
			try {
			// Fields are separated by '|', so "10|1234|5" gives amount "10", card "1234" and
			// balance "5". With fewer than three parts the index access throws, and the catch
			// keeps the whole remark as the amount. For example, "10|1234" is shown as the amount
			// with no card line.
			String[] parameters = payParameter.split("\\|");
			payString = parameters[0];
			cardNumString = parameters[1];
			balanceString = parameters[2];
			Log.e(TAG, "payString:" + payString);
			Log.e(TAG, "cardNumString:" + cardNumString);
			Log.e(TAG, "balanceString:" + balanceString);
			}catch (Exception e) {
				payString = payParameter;
				cardNumString = "";
				balanceString = "";
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HUAN_RECHARGE_ACT:
				Intent intent = new Intent(
						PhoneRechargeSuccessActivity.this,
						HuanRechargeTimelyActivity.class);
				intent.putExtra("InitPayResult",
						HuanPay2Application.mInitPayResult);
				intent.putExtra("InitHuanPayResult",
						HuanPay2Application.mInitHuanPayResult);
				intent.putExtra("huanID",
						HuanPay2Application.huanID);
				startActivity(intent);
				break;

			// Matches the return button's tag.
			case CUSTOM_BUTTON_RETURN:
				Log.e("手机充值卡支付成功", "-------->返回商户");
				exit();
				break;

			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_phone_recharge_success, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes these keys, so back cannot leave the page and the arrow keys
		// cannot move focus off the button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
