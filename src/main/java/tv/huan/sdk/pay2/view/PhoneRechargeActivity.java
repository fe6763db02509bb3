/*
 * Shows the first step of phone recharge card payment. Order fields from the "payParameter" extra
 * are parsed, a product or recharge summary is drawn, and a grid offers three carriers. Picking a
 * tile records a user action, sets the card type code and name, and starts
 * PhoneRechargeTwoActivity with the parsed order data and the isfrompay flag. On first use a tip
 * dialog appears; ticking its checkbox before pressing its button stores a preference so the
 * dialog is skipped later. Lifecycle hooks report enter and leave times through UserAcionManager
 * under action "09-01".
 */
package tv.huan.sdk.pay2.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.PreferenceUtils;
import tv.huan.sdk.pay2.useractions.UserAcionManager;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

//手机充值卡支付
public class PhoneRechargeActivity extends UserActionBaseActivity {

	/**
	 * Static, so the value read in parseParameter is shared by every instance of this activity; it
	 * is passed unchanged to the second page.
	 */
	private static boolean isfrompay = false; // 是否从支付入口进入
	private TextView app_name_title, app_price_title, app_name, app_price,
			ver_code;
	private GridView gridView;
	private String payOrderNoStr; // 平台支付订单号
	private String payAmountStr; // 支付金额
	private String payUserInfoStr;
	private String orderNoStr; // 本地订单号
	private String cardTypeStr; // 运营商类型
	private String cardTypeNameStr; // 运营商名字
	/**
	 * Grid position of the last carrier chosen, 0 to 2. onResume moves the grid selection back to
	 * it when the user returns from the next page.
	 */
	private int selectIndex; // 选择焦点
	private static final String TAG = "PhoneRechargeActivity";
	/**
	 * Message code for a parse failure; the handler only logs it.
	 */
	private static final int ERROR = 4;
	private Dialog dialog;
	private CheckBox checkBox;
	private CustomButton customButtonISee;
	/**
	 * Tag given to the dialog button; the handler's case for the same value 100 closes the dialog.
	 */
	private static final int CUSTOM_BUTTON_DIALOG_I_SEE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("手机充值卡支付", "-------->进入手机充值卡支付选择运营商页面");
		setContentView(R.layout.phone_recharge_one);
		selectIndex = 0;
		// Registers this page so PhoneRechargeFailActivity's return button can finish it along
		// with the other payment pages.
		HuanPay2Application.exitPayActivityList.add(this);

		String payParameter = getIntent().getStringExtra("payParameter");
		Log.e("手机充值卡", "-------->接收到的参数：" + payParameter);

		// Must run before initView, which displays payAmountStr.
		parseParameter(payParameter);

		initView();
		initDatas();
		showFirstDialog();

	}

	private void initView() {
		Log.i("手机充值卡支付", "-------->初始化页面");
		app_name_title = (TextView) findViewById(R.id.textView_app_name_title_phone_card_pay);
		app_price_title = (TextView) findViewById(R.id.textView_app_price_title_phone_card_pay);

		app_name = (TextView) findViewById(R.id.textView_app_name_phone_card_pay);
		app_price = (TextView) findViewById(R.id.textView_app_price_phone_card_pay);
		ver_code = (TextView) findViewById(R.id.ver_code);

		gridView = (GridView) findViewById(R.id.phone_recharge_gridview);

		// In pay mode the product name and the amount due are shown with labels. Otherwise the
		// labels are cleared, and the recharge and pay amounts go through formatted string
		// resources.
		if ("pay".equals(HuanPay2Application.payorRecharge)) {
			app_name_title.setText("商品名称： ");
			app_price_title.setText("应付金额： ");
			app_name.setText("" + HuanPay2Application.productName);
			app_price.setText(payAmountStr + "元");
		} else {
			app_name_title.setText("");
			app_price_title.setText("");
			app_name.setText(getResources().getString(R.string.recharge_amount,
					HuanPay2Application.rechargeAmount));
			app_price.setText(getResources().getString(R.string.pay_amount,
					payAmountStr));
		}

		ver_code.setText(HuanPay2Application.ver_code);

		PhoneImageAdapter adapter = new PhoneImageAdapter(this);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reports a carrier choice with result "1"; the dialog's back key sends "0" for
				// the same action.
				UserAcionManager.getInstance().sendPaymentcanalAction(
						payOrderNoStr, "09-01",
						"1",
						UserAcionManager.getFormatCurrentTime(enterTime),
						null, null);

				// Positions map to carrier codes. A position outside 0 to 2 keeps the previous
				// code and name, which are null until a first valid choice.
				if (position == 0) {
					cardTypeStr = "SZX";
					cardTypeNameStr = "移动充值卡";
					selectIndex = 0;
				} else if (position == 1) {
					cardTypeStr = "UNICOM";
					cardTypeNameStr = "联通充值卡";
					selectIndex = 1;
				} else if (position == 2) {
					cardTypeStr = "TELECOM";
					cardTypeNameStr = "电信充值卡";
					selectIndex = 2;
				}
				Intent intent2 = new Intent(PhoneRechargeActivity.this,
						PhoneRechargeTwoActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent2.putExtra("payOrderNo", payOrderNoStr);
				intent2.putExtra("payAmount", payAmountStr);
				intent2.putExtra("payUserInfo", payUserInfoStr);
				intent2.putExtra("orderNo", orderNoStr);
				intent2.putExtra("cardType", cardTypeStr);

				intent2.putExtra("cardTypeName", cardTypeNameStr);
				intent2.putExtra("isfrompay", isfrompay);
				Log.i("手机充值卡支付", "第一页面发送-->isfrompay：  " + isfrompay);
				startActivity(intent2);
			}
		});
	}

	private void initDatas() {

	}

	private void parseParameter(String payParameter) {
		Log.i("手机充值卡支付", "-------->解析接收到的参数");
		try {
			// Read inside the try, so a failure here also ends in the ERROR message.
			isfrompay = getIntent().getBooleanExtra("isfrompay", false);
			Log.i("手机充值卡支付", "第一页面接收-->isfrompay：  " + isfrompay);

			// Pairs are split on '&' and then on '='. For "payOrderNo=A1&payAmount=10",
			// payOrderNoStr becomes "A1" and payAmountStr becomes "10". Pairs without '=' and
			// unknown keys are skipped. In "a=b=c" only "b" is kept.
			String[] parameters = payParameter.split("&");
			for (String parameter : parameters) {
				String[] value = parameter.split("=");
				if (value.length >= 2) {
					if (value[0].equals("payOrderNo")) {
						payOrderNoStr = value[1];
					} else if (value[0].equals("payAmount")) {
						payAmountStr = value[1];
					} else if (value[0].equals("payUserInfo")) {
						payUserInfoStr = value[1];
					} else if (value[0].equals("orderNo")) {
						orderNoStr = value[1];
					}

				}
			}
		} catch (Exception e) {
			// A null parameter string throws at split and ends here. The handler only logs it, so
			// the order fields stay null.
			mHandler.sendEmptyMessage(ERROR);
		}

	}

	private void showFirstDialog() {
		Log.e("手机充值卡支付", "-------->首次使用提示");
		boolean isShownDialog;
		// The tip appears until the handler stores "isShownPhoneCard" as true.
		isShownDialog = PreferenceUtils.readLoginInfo("isShownPhoneCard", false);

		if (!isShownDialog) {
			HuanPay2Application.appContext = this;
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

			dialog.setContentView(R.layout.show_first_phone_card_pay_dialog);
			Window window = dialog.getWindow();

			window.setBackgroundDrawableResource(R.color.transparent);

			WindowManager.LayoutParams params = window.getAttributes();
			// Plain assignment replaces every flag already set, so dim-behind is added separately
			// afterward with addFlags.
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			params.alpha = 0.95f;
			window.setAttributes(params);

			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();

			checkBox = (CheckBox) dialog.getWindow().findViewById(
					R.id.checkBox_phone_card);
			LinearLayout linearLayoutCustomButtonISee = (LinearLayout) window
					.findViewById(R.id.LinearLayout_custom_button_phone_card);
			customButtonISee = new CustomButton(PhoneRechargeActivity.this,
					mHandler, "我知道了",
					HuanPay2Application.button_width,
					HuanPay2Application.button_height, 30,
					HuanPay2Application.density);
			customButtonISee.setTag(CUSTOM_BUTTON_DIALOG_I_SEE);
			linearLayoutCustomButtonISee.addView(customButtonISee);

			// The button starts selected and focused, so the remote's OK key reaches it first.
			customButtonISee.setSelected(true);
			customButtonISee.setFocusable(true);
			customButtonISee.requestFocus();

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean consumed = false;
					Log.e(TAG, "Dialog onKey");
					// Back closes the dialog and finishes the whole page, reporting the abandoned
					// choice with result "0".
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						UserAcionManager.getInstance()
								.sendPaymentcanalAction(
										payOrderNoStr,
										"09-01",
										"0",
										UserAcionManager
												.getFormatCurrentTime(enterTime),
										null, null);
						dialog.cancel();
						finish();
						Log.e(TAG, "Dialog KEYCODE_BACK  ACTION_DOWN");
						consumed = true;
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (customButtonISee.hasFocus()) {
							customButtonISee.setSelected(false);
							checkBox.setFocusable(true);
							checkBox.requestFocus();
							consumed = true;
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (checkBox.hasFocus()) {
							customButtonISee.setSelected(true);
							customButtonISee.setFocusable(true);
							customButtonISee.requestFocus();
							consumed = true;
						}
					}
					return consumed;
				}
			});

		}

	}

	/**
	 * A field initializer, so the handler exists before onCreate and can receive the ERROR message
	 * sent during parsing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				Log.e(TAG, "出现错误信息");
				break;
			case CUSTOM_BUTTON_DIALOG_I_SEE:
				CheckBox checkBox = (CheckBox) dialog.getWindow()
						.findViewById(R.id.checkBox_phone_card);
				// Only a ticked checkbox stores the preference; the dialog closes either way.
				if (checkBox.isChecked()) {
					PreferenceUtils.writeLoginInfo("isShownPhoneCard", true);
				}
				dialog.dismiss();
				break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Reports the page becoming visible with enterTime, which is inherited from
		// UserActionBaseActivity. onStop sends the matching invisibleTime.
		UserAcionManager.getInstance().sendPaymentcanalAction(
				payOrderNoStr, "09-01",
				null,
				UserAcionManager.getFormatCurrentTime(enterTime),
				null, null);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		UserAcionManager.getInstance().sendPaymentcanalAction(
				payOrderNoStr, "09-01",
				null,
				null,
				UserAcionManager.getFormatCurrentTime(invisibleTime),
				null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A transparent selector hides the default highlight. Restoring selectIndex lands focus on
		// the last carrier chosen.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setSelection(selectIndex);

		gridView.requestFocus();
		gridView.setFocusable(true);
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
