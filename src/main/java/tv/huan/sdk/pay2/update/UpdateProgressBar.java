/*
 * ProgressBar with the constructor that layout inflation calls. It adds no behavior of its own.
 */
package tv.huan.sdk.pay2.update;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 升级对话框中的下载进度条(layout_update_dialog)。
 */
public class UpdateProgressBar extends ProgressBar {

	public UpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
