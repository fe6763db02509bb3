/*
 * Bound service that exposes the remote interface to client apps over AIDL. Pay and recharge calls
 * store the client's callback in a static map under the caller's tag. They then finish every
 * activity in the application's two activity lists and launch the matching screen in a new task,
 * passing the parameter and tag. Order-state and account queries are answered either synchronously
 * on the binder thread or through an AsyncTask, whose result is delivered on the main thread to
 * the callback stored under the same tag.
 */
package tv.huan.sdk.pay2.server;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;

import tv.huan.sdk.pay2.HuanPay2Application;
import tv.huan.sdk.pay2.Log;
import tv.huan.sdk.pay2.aidl.PayOrderStateRomoteCallback;
import tv.huan.sdk.pay2.aidl.PayRomoteCallback;
import tv.huan.sdk.pay2.aidl.RechargeRomoteCallback;
import tv.huan.sdk.pay2.aidl.RomoteInterface;
import tv.huan.sdk.pay2.aidl.UserAccountRomoteCallback;
import tv.huan.sdk.pay2.been.UserAccountInfo;
import tv.huan.sdk.pay2.view.InitMainActivity;
import tv.huan.sdk.pay2.view.RechargeUpdateActivity;

/**
 * 在用于aidl远程进程交互的主要服务里
 * 
 */
public class MainService extends Service {
	/**
	 * Values written to HuanPay2Application.payorRecharge to mark which flow was started last.
	 */
	private static final String PAY = "pay";
	private static final String RECHARGE = "recharge";

	// 用于保存充值回调函数的集合
	public static HashMap<String, RechargeRomoteCallback> rechargeRomoteCallbackList;
	/**
	 * Static maps keyed by the client's tag, each created lazily on first use. Registering the
	 * same tag again replaces the earlier callback, and the shown code never removes entries.
	 */
	public static HashMap<String, PayRomoteCallback> payRomoteCallbackList;
	public static HashMap<String, PayOrderStateRomoteCallback> payOrderStateRomoteCallbackList;
	public static HashMap<String, UserAccountRomoteCallback> userAccountRomoteCallbackList;

	// 实现实例化对象
	private RomoteInterface.Stub romoteInterface = new RomoteInterface.Stub() {

		// 充值
		@Override
		public void recharge(RechargeRomoteCallback rechargeRomoteCallback, String tag, String parameter) throws RemoteException {

			if (rechargeRomoteCallbackList == null) {
				rechargeRomoteCallbackList = new HashMap<String, RechargeRomoteCallback>();
			}
			rechargeRomoteCallbackList.put(tag, rechargeRomoteCallback);
			Intent intent;
			try {
				// Open activities are finished before the new screen starts. An exception while
				// iterating, such as one from a null list, is printed and the launch still
				// proceeds.
				for (Activity a : HuanPay2Application.activeActivityList) {
					a.finish();

				}
				for (Activity a : HuanPay2Application.exitPayActivityList) {
					a.finish();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			intent = new Intent(MainService.this, RechargeUpdateActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a Service
			// context, not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("parameter", parameter);
			// The tag passed on is the same key the callback was stored under above.
			intent.putExtra("tag", tag);
			HuanPay2Application.payorRecharge = RECHARGE;

			startActivity(intent);
		}

		// 支付
		@Override
		public void pay(PayRomoteCallback payRomoteCallback, String tag, String parameter) throws RemoteException {

			if (payRomoteCallbackList == null) {
				payRomoteCallbackList = new HashMap<String, PayRomoteCallback>();
			}
			payRomoteCallbackList.put(tag, payRomoteCallback);
			Intent intent;
			try {
				for (Activity a : HuanPay2Application.activeActivityList) {
					a.finish();

				}
				for (Activity a : HuanPay2Application.exitPayActivityList) {
					a.finish();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Same sequence as recharge, but it stores into payRomoteCallbackList, opens
			// InitMainActivity and sets the flag to PAY.
			intent = new Intent(MainService.this, InitMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("parameter", parameter);
			intent.putExtra("tag", tag);
			HuanPay2Application.payorRecharge = PAY;

			startActivity(intent);
		}

		// Synchronous variant: the network request runs on the calling binder thread and its raw
		// response is returned directly.
		@Override
		public String payOrderState(String parameter) throws RemoteException {

			ConnectFactory connectFactory = ConnectFactory.getInstance();

			return connectFactory.payOrderState(parameter);

		}

		// payOrderState回调方法
		@Override
		public void payOrderStateCallBack(PayOrderStateRomoteCallback payOrderStateRomoteCallback, String tag, String parameter) throws RemoteException {

			if (payOrderStateRomoteCallbackList == null) {
				payOrderStateRomoteCallbackList = new HashMap<String, PayOrderStateRomoteCallback>();
			}
			payOrderStateRomoteCallbackList.put(tag, payOrderStateRomoteCallback);

			// Arguments must be in this order: doInBackground reads params[0] as the parameter and
			// params[1] as the tag.
			new AsyncTaskPayOrderState().execute(parameter, tag);// 新建一个线程 ，请求网络

		}

		// Appends the device's huanID to the caller's parameter before the lookup. A null result
		// becomes the all-empty string "huanID=&accountBalance=&rmbToHuan="; otherwise the same
		// three keys carry the returned values.
		@Override
		public String userAccount(String parameter) throws RemoteException {
			DeviceInfo deviceInfo = DeviceInfo.getInstance(MainService.this);
			parameter = parameter + "&huanID=" + deviceInfo.huanID;// 增加设备唯一标识（标识）

			ConnectFactory connectFactory = ConnectFactory.getInstance();
			UserAccountInfo uai = connectFactory.userAccount(parameter);
			if (uai == null) {
				return "huanID=&accountBalance=&rmbToHuan=";
			}

			return "huanID=" + uai.huanID + "&accountBalance=" + uai.accountBalance + "&rmbToHuan=" + uai.rmbToHuan;
		}

		@Override
		public void userAccountCallBack(UserAccountRomoteCallback userAccountRomoteCallBack, String tag, String parameter)
				throws RemoteException {

			if (userAccountRomoteCallbackList == null) {
				userAccountRomoteCallbackList = new HashMap<String, UserAccountRomoteCallback>();
			}
			userAccountRomoteCallbackList.put(tag, userAccountRomoteCallBack);

			// Same order rule as AsyncTaskPayOrderState: parameter first, tag second.
			new AsyncTaskUserAccount().execute(parameter, tag);// 新建一个线程 ，请求网络

		}

		/**
		 * payOrderState in background
		 */
		class AsyncTaskPayOrderState extends AsyncTask<String, Void, String[]> {

			/**
			 * 在后台
			 */
			@Override
			protected String[] doInBackground(String... params) {

				String response;
				String[] responses;
				// Returns {response, tag} so onPostExecute can find the callback registered under
				// that tag.
				if (params != null && params.length > 1) {
					ConnectFactory connectFactory = ConnectFactory.getInstance();
					response = connectFactory.payOrderState(params[0]);

					responses = new String[] { response, params[1] };

				} else {
					response = "parameter is null";
					responses = new String[] { response, params[1] };
				}
				return responses;
			}

			/**
			 * 在前台
			 */
			@Override
			protected void onPostExecute(String[] responses) {
				// Runs on the main thread; if no callback is stored under the tag, the result is
				// dropped. The callback receives HuanPay2Application.success as the code, with the
				// server response or the "parameter is null" text as the message.
				if (payOrderStateRomoteCallbackList != null) {
					PayOrderStateRomoteCallback posCall = payOrderStateRomoteCallbackList.get(responses[1]);
					if (posCall != null) {
						try {
							posCall.callback(HuanPay2Application.success, responses[0]);
						} catch (RemoteException e) {
							Log.e("huan===pay===posCall.callback===", e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * userAccount in background
		 */
		class AsyncTaskUserAccount extends AsyncTask<String, Void, String[]> {

			/**
			 * 在后台
			 */
			@Override
			protected String[] doInBackground(String... params) {

				UserAccountInfo response;
				String[] responses;
				// Builds the same response string as the synchronous userAccount method.
				if (params != null && params.length > 1) {
					String parameter = params[0];
					DeviceInfo deviceInfo = DeviceInfo.getInstance(MainService.this);
					parameter = parameter + "&huanID=" + deviceInfo.huanID;// 增加设备唯一标识（标识）

					ConnectFactory connectFactory = ConnectFactory.getInstance();
					response = connectFactory.userAccount(parameter);

					if (response == null) {
						responses = new String[] { "huanID=&accountBalance=&rmbToHuan=", params[1] };
					} else {
						responses = new String[] { "huanID=" + response.huanID + "&accountBalance=" + response.accountBalance + "&rmbToHuan="
								+ response.rmbToHuan, params[1] };
					}
				} else {
					// With missing arguments the tag becomes "noTag", so a callback is invoked
					// only if one was stored under that literal tag.
					responses = new String[] { "parameter is null", "noTag" };
				}
				return responses;
			}

			/**
			 * 在前台
			 */
			@Override
			protected void onPostExecute(String[] responses) {
				// Same delivery rule as AsyncTaskPayOrderState: lookup by tag on the main thread.
				// A RemoteException, for example when the client process has died, is logged and
				// not rethrown.
				if (userAccountRomoteCallbackList != null) {
					UserAccountRomoteCallback uaCall = userAccountRomoteCallbackList.get(responses[1]);
					if (uaCall != null) {
						try {
							uaCall.callback(HuanPay2Application.success, responses[0]);
						} catch (RemoteException e) {
							Log.e("huan===pay===uaCall.callback===", e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	/**
	 * Every bind returns the same stub instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return romoteInterface;
	}

}
