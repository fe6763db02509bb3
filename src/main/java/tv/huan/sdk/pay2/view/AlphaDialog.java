/*
 * Dialog whose whole appearance comes from the myDialogTheme style resource.
 */
package tv.huan.sdk.pay2.view;

import android.app.Dialog;
import android.content.Context;

import tv.huan.sdk.pay2.R;

/**
 * 半透明背景的对话框，用于密码输入等浮层。
 */
public class AlphaDialog extends Dialog {

	public AlphaDialog(Context context) {
		super(context, R.style.myDialogTheme);
	}
}
