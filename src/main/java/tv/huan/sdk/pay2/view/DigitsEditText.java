/*
 * EditText that suppresses the soft keyboard on focus. Text still arrives through normal key
 * events.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 数字输入框：由页面上的遥控器数字键盘输入，不弹出系统软键盘。
 */
public class DigitsEditText extends EditText {

	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}
}
