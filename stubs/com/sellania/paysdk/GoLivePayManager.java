/*
 * Stand-in for the GoLive payment plug-in (an outside billing SDK that is not available here).
 * It answers unpaid, on a background thread, unless a test has called setPaid(true). A paid answer
 * first notifies the merchant server at the notify_url of the payment parameters, as a payment
 * plug-in does, then reports state 1.
 */
package com.sellania.paysdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

import com.sellania.paysdk.aidl.GoLiveCallBack;

public class GoLivePayManager {

	private static GoLivePayManager instance;
	private static boolean paid;

	private Thread payThread;

	public static synchronized GoLivePayManager getInstance(Context context) {
		if (instance == null) {
			instance = new GoLivePayManager();
		}
		return instance;
	}

	/** Only a test's own call may set this. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void pay(final String params, final GoLiveCallBack callBack) {
		payThread = new Thread() {
			@Override
			public void run() {
				if (!paid) {
					callBack.callback(0, "用户未完成支付");
					return;
				}
				try {
					notifyServer(params);
					callBack.callback(1, "success");
				} catch (Exception e) {
					callBack.callback(0, String.valueOf(e.getMessage()));
				}
			}
		};
		payThread.start();
	}

	private void notifyServer(String params) throws Exception {
		String notifyUrl = null;
		for (String pair : params.split("&")) {
			if (pair.startsWith("notify_url=")) {
				notifyUrl = pair.substring("notify_url=".length());
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		OutputStream out = conn.getOutputStream();
		out.write((params + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != 200) {
			throw new Exception("notify failed: " + conn.getResponseCode());
		}
		conn.disconnect();
	}

	public void destory() {
		payThread = null;
	}
}
