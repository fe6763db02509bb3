/*
 * Shows a toast built from a custom layout whose text view holds the given text. The shorter
 * overloads default the gravity to centered and the offsets to zero. Each call shows the toast at
 * once and returns it so the caller can keep or cancel it.
 */
package com.sellania.android.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellania.android.framework.R;

public class ToastEx {
	public static Toast show(Context context, String text, int duration) {
		return show(context, text, duration, Gravity.CENTER);
	}

	public static Toast show(Context context, String text, int duration,
			int location) {
		return show(context, text, duration, location, 0, 0);
	}

	public static Toast show(Context context, String text, int duration,
			int location, int x, int y) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.toast, null);

		TextView title = (TextView) layout.findViewById(R.id.textView);
		title.setText(text);

		Toast toast = new Toast(context);
		toast.setGravity(location, x, y);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();

		return toast;
	}
}
