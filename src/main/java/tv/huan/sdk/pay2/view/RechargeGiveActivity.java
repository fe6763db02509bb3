/*
 * Shows the screen where the user picks a recharge amount, with the app's version code in a label.
 * Each of the four amount panels reports clicks to this activity's onClick, which branches on the
 * panel's id. When the screen resumes, focus goes to the first panel.
 */
package tv.huan.sdk.pay2.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.useractions.UserActionBaseActivity;

public class RechargeGiveActivity extends UserActionBaseActivity implements
		View.OnClickListener {

	private LinearLayout huan_10;
	private LinearLayout huan_20;
	private LinearLayout huan_50;
	private LinearLayout huan_other;
	private TextView ver_code;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huan_recharge);

		ver_code = (TextView) findViewById(R.id.ver_code);
		ver_code.setText(HuanPay2Application.ver_code);
		// initView must run after setContentView, because findViewById searches only the layout
		// inflated there.
		initView();
		initDatas();
	}

	private void initView() {
		huan_10 = (LinearLayout) findViewById(R.id.huan_10);
		huan_20 = (LinearLayout) findViewById(R.id.huan_20);
		huan_50 = (LinearLayout) findViewById(R.id.huan_50);
		huan_other = (LinearLayout) findViewById(R.id.huan_other);
		huan_10.setOnClickListener(this);
		huan_20.setOnClickListener(this);
		huan_50.setOnClickListener(this);
		huan_other.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Focus returns to the first amount panel on every resume, so remote navigation always
		// starts there. A LinearLayout is not focusable by default, so requestFocus only takes
		// effect after setFocusable(true).
		huan_10.setFocusable(true);
		huan_10.requestFocus();
		super.onResume();
	}

	private void initDatas() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.huan_10:
			break;
		case R.id.huan_20:
			break;
		case R.id.huan_50:
			break;
		case R.id.huan_other:
			break;
		}
	}
	

}
