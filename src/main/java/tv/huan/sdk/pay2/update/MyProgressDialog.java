/*
 * A wait dialog with a fixed message that the back key and outside touches cannot dismiss.
 */
package tv.huan.sdk.pay2.update;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框：转圈进度，不可取消。
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setMessage("请稍候…");
		setCancelable(false);
	}
}
