/*
 * Provides a focusable button built from a LinearLayout that inflates a three-TextView layout. A
 * click plays an animation from AnimationUtil, and when the animation ends the button sends a
 * handler message whose what value is its tag parsed as an int. Callers must therefore set an
 * integer tag, for example setTag(1008), before it is clicked. The selected state sets the
 * backgrounds and text colour in dispatchSetSelected, which the activities use to move the
 * highlight between buttons.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.been.AnimationUtil;

public class CustomButton extends LinearLayout {
	private Context mContext;
	/**
	 * With attachToRoot true, inflate returns this layout itself, so view is the button and v in
	 * onClick carries the caller's tag.
	 */
	public View view;

	private Handler customClassHandler; // 点击动画结束后通过此Handler发送按钮的tag消息

	public CustomButton(Context context, Handler handler, String text) {
		super(context);
		this.mContext = context;
		this.customClassHandler = handler;
		initView(context, text);
	}

	public CustomButton(Context context, Handler handler, String text, int width, int high, int textSize, float density) {
		super(context);
		this.mContext = context;
		this.customClassHandler = handler;
		// Must be set before initView, which uses it to size the button.
		densityValue = density;
		initView(context, text, width, high, textSize);
	}

	/**
	 * Multiplies the dp-like width and height given to the sized constructor.
	 */
	public float densityValue; // 按屏幕密度换算按钮尺寸

	private void initView(Context context, String text) {
		view = LayoutInflater.from(mContext).inflate(R.layout.custombutton, this, true);
		TextView textView_button_3 = (TextView) view.findViewById(R.id.textView_button_3);
		textView_button_3.setText(text);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				AnimationUtil.buttonClickAnim(v, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// The pressed look is shown only while the click animation plays.
						textView1.setBackgroundResource(R.drawable.custom_button_press);
						textView2.setBackgroundResource(0);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						textView1.setBackgroundResource(R.drawable.custom_button_focus_li);
						textView2.setBackgroundResource(R.drawable.custom_button_focus_wai);
						// 获取view设置的tag值
						int tag = Integer.parseInt(v.getTag().toString());
						// A tag that is not an integer string throws NumberFormatException here,
						// and a missing tag throws NullPointerException.
						customClassHandler.sendEmptyMessage(tag);
					}

				});
			}
		});
		// Assigned after the listener is set up; this works because clicks only happen once
		// construction is done.
		textView1 = (TextView) view.findViewById(R.id.textView_button_1);
		textView2 = (TextView) view.findViewById(R.id.textView_button_2);
		textView3 = (TextView) view.findViewById(R.id.textView_button_3);
	}

	public TextView textView1;
	public TextView textView2;
	public TextView textView3;

	private void initView(Context context, String text, int width, int high, int textSize) {
		view = LayoutInflater.from(mContext).inflate(R.layout.custombutton, this, true);
		// Each side adds 30, scales by density, and rounds. For example, width 200 at density 1.5
		// gives (230 * 1.5 + 0.5) = 345.5, which becomes 345 px.
		LinearLayout.LayoutParams lytp = new LinearLayout.LayoutParams((int) (((width + 30) * densityValue) + 0.5), (int) (((high + 30) * densityValue) + 0.5));
		lytp.gravity = Gravity.CENTER;
		view.setLayoutParams(lytp);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AnimationUtil.buttonClickAnim(v, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						textView1.setBackgroundResource(R.drawable.custom_button_press);
						textView2.setBackgroundResource(0);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						textView1.setBackgroundResource(R.drawable.custom_button_focus_li);
						textView2.setBackgroundResource(R.drawable.custom_button_focus_wai);
						// This variant also restores white text after the click, matching the
						// selected look.
						textView3.setTextColor(mContext.getResources().getColor(R.color.white));
						// 获取view设置的tag值
						int tag = Integer.parseInt(v.getTag().toString());
						customClassHandler.sendEmptyMessage(tag);
					}

				});
			}

		});
		textView1 = (TextView) view.findViewById(R.id.textView_button_1);
		textView2 = (TextView) view.findViewById(R.id.textView_button_2);
		textView3 = (TextView) view.findViewById(R.id.textView_button_3);

		// 设置按钮文字的大小和颜色
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Text starts grey; it turns white when the button is selected.
		textView3.setTextColor(mContext.getResources().getColor(R.color.grey_mir));

		textView3.setText(text);

	}

	/**
	 * Selected shows the focus backgrounds with white text, and unselected shows the no-focus
	 * background with grey text.
	 */
	@Override
	public void dispatchSetSelected(boolean selected) { // 设置选中或不选中
		this.setSelected(selected);
		if (selected) {
			textView1.setBackgroundResource(R.drawable.custom_button_focus_li);
			textView2.setBackgroundResource(R.drawable.custom_button_focus_wai);
			textView3.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			textView1.setBackgroundResource(R.drawable.custom_button_no_focus);
			textView2.setBackgroundResource(0);
			textView3.setTextColor(mContext.getResources().getColor(R.color.grey_mir));
		}
		// Passes the state on to the child views as usual.
		super.dispatchSetSelected(selected);
	}
}
