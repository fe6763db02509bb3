/*
 * Base activity that stamps the time each page is resumed and stopped. It builds the
 * exit-confirmation dialog and finishes every activity held in three shared application lists. It
 * shows custom toasts and reports the page number and timing for statistics through
 * UserAcionManager. Call setPageNo first, because sendPageTime and setBack use the number and
 * start time it stores.
 */
package tv.huan.sdk.pay2.useractions;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.view.AppToast_zhao;

/**
 * 所有支付页面的基类：记录页面的进入与离开时间，提供退出支付、提示和页面统计。
 */
public class UserActionBaseActivity extends Activity {

	public long enterTime; // 页面可见的时间
	public long invisibleTime; // 页面不可见的时间

	private String pageNo; // 统计用的页面编号
	/**
	 * Set only by setPageNo and used as the start time in both reports.
	 */
	private long pageStartTime;

	@Override
	protected void onResume() {
		super.onResume();
		// Updated on every resume, including returns from other screens.
		enterTime = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		invisibleTime = System.currentTimeMillis();
	}

	/** 返回键时询问是否退出支付 */
	public void createExitApp() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_exit_app_dialog);
		// Confirming dismisses the dialog before exit, so it does not outlive the finished
		// activity.
		dialog.findViewById(R.id.button_exit_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				exit();
			}
		});
		dialog.findViewById(R.id.button_exit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Focus is requested after show, once the views are attached. It lands on the back button,
		// so the default remote choice keeps the user in payment.
		dialog.findViewById(R.id.button_exit_back).requestFocus();
	}

	/** 关闭支付和充值流程的全部页面 */
	public void exit() {
		// Each list is walked and finished in turn. This activity finishes last, even if it is not
		// in any list.
		for (Activity activity : HuanPay2Application.activeActivityList) {
			activity.finish();
		}
		for (Activity activity : HuanPay2Application.exitPayActivityList) {
			activity.finish();
		}
		for (Activity activity : HuanPay2Application.exitRechargeActivityList) {
			activity.finish();
		}
		finish();
	}

	/** 屏幕分辨率不支持时退出 */
	public void exitWH() {
		showToast("当前屏幕分辨率不支持");
		exit();
	}

	public void showToast(String msg) {
		AppToast_zhao toast = new AppToast_zhao(this, msg);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
		// Restarts the page timer whenever the page number changes.
		pageStartTime = System.currentTimeMillis();
	}

	/** 上报当前页面的停留时间 */
	public void sendPageTime() {
		// Before setPageNo is called, pageNo is null and the start time is 0.
		UserAcionManager.getInstance().sendPaymentcanalAction(HuanPay2Application.orderNo, pageNo, null,
				UserAcionManager.getFormatCurrentTime(pageStartTime), UserAcionManager.getFormatCurrentTime(), null);
	}

	/** 上报从当前页面返回 */
	public void setBack() {
		UserAcionManager.getInstance().sendPaymentcanalAction(HuanPay2Application.orderNo, pageNo, "back",
				UserAcionManager.getFormatCurrentTime(pageStartTime), UserAcionManager.getFormatCurrentTime(), null);
	}
}
