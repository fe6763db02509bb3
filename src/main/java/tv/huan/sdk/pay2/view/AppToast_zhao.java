/*
 * Toast subclass that shows the custom toast layout centered on the screen. Each constructor
 * inflates the view before setting any text, so msgTextView exists when the text is written.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.huan.sdk.pay2.R;

public class AppToast_zhao extends Toast {
	private static final String TAG = "AppToast";
	private TextView msgTextView;
	private Context mContext;
	
	public AppToast_zhao(Context context) {
		super(context);
		this.mContext = context;
		setToastView();
	}
	
	public AppToast_zhao(Context context, String msg) {
		super(context);
		this.mContext = context;
		setToastView();
		msgTextView.setText(msg);
	}
	
	public AppToast_zhao(Context context, int resId) {
		super(context);
		this.mContext = context;
		setToastView();
		msgTextView.setText(resId);
	}
	
	/**
	 * Writes into the custom layout's TextView, not the standard toast text.
	 */
	public void setText(String msg) {
		msgTextView.setText(msg);
	}

	@Override
	public void setText(int msgResId) {
		msgTextView.setText(msgResId);
	}

	/**
	 * Must run before any setText call, because msgTextView is null until this assigns it.
	 */
	public void setToastView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.toast, null);
		setView(view);
		// Centered with no offset, whatever the default toast position would be.
		setGravity(Gravity.CENTER, 0, 0); 
		msgTextView = (TextView) view.findViewById(R.id.toast_msg);
	}
	
}
