/*
 * Wraps an AlertDialog whose window content is replaced by a custom layout holding a message text
 * and three buttons. The constructor shows the dialog before setting the content and looking up
 * the views, so the box is visible once built and each setter edits the live dialog. Each button
 * setter makes its button visible and attaches the caller's click listener.
 */
package com.sellania.android.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sellania.android.framework.R;

public class MessageBox {
	private AlertDialog dialog;
	private TextView mMessageText;
	private Button mPositiveBtn;
	private Button mNegativeBtn;
	private Button mNeutralBtn;

	public MessageBox(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		// show() must come first, since an AlertDialog fills its window when it is shown and would
		// replace content set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.widget_msgbox);

		mMessageText = (TextView) window.findViewById(R.id.messageText);
		mPositiveBtn = (Button) window.findViewById(R.id.positiveBtn);
		mNegativeBtn = (Button) window.findViewById(R.id.negativeBtn);
		mNeutralBtn = (Button) window.findViewById(R.id.neutralBtn);
	}

	public void setCancelable(boolean aFlag) {
		dialog.setCancelable(aFlag);
	}

	public void setMessage(int textResId) {
		mMessageText.setText(textResId);
	}

	public void setMessage(String text) {
		mMessageText.setText(text);
	}

	public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
		mPositiveBtn.setVisibility(View.VISIBLE);
		mPositiveBtn.setText(text);
		mPositiveBtn.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
		mNegativeBtn.setVisibility(View.VISIBLE);
		mNegativeBtn.setText(text);
		mNegativeBtn.setOnClickListener(listener);
	}

	public void setNeutralButton(String text, android.view.View.OnClickListener listener) {
		mNeutralBtn.setVisibility(View.VISIBLE);
		mNeutralBtn.setText(text);
		mNeutralBtn.setOnClickListener(listener);
	}

	public void dismiss() {
		// Guarded so calling dismiss on a box already closed does nothing.
		if (dialog.isShowing())
			dialog.dismiss();
	}
}
