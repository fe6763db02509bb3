// Stand-in for the outside payment app com.torsazo.android: its service for the action
// com.torsazo.android.payment.ACCESS_PAYMENT, which PaymentManager binds.
package tv.huan.sdk.pay2.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.torsazo.android.payment.IPaymentManagerService;
import com.torsazo.android.payment.IPaymentManagerServiceCallback;
import com.torsazo.android.payment.PaymentEvent;

/**
 * Billing: pay answers every registered callback with an unpaid PaymentEvent (result 0) unless a
 * test has called markPaid(true), then with result 1. Not in the manifest: a test or Start wires
 * it to the bind intent through Robolectric's ShadowApplication.
 */
public class PaymentPluginService extends Service {

	private static boolean paid;

	private final RemoteCallbackList<IPaymentManagerServiceCallback> callbacks = new RemoteCallbackList<IPaymentManagerServiceCallback>();

	/** Called only by a test: from now on pay answers paid (true) or unpaid (false). */
	public static void markPaid(boolean isPaid) {
		paid = isPaid;
	}

	private final IPaymentManagerService.Stub binder = new IPaymentManagerService.Stub() {
		@Override
		public boolean registerCallback(String flag, IPaymentManagerServiceCallback callback) throws RemoteException {
			return callback != null && callbacks.register(callback);
		}

		@Override
		public boolean unregisterCallback(IPaymentManagerServiceCallback callback) throws RemoteException {
			return callback != null && callbacks.unregister(callback);
		}

		@Override
		public synchronized int pay(String packageName, String order, String remark) throws RemoteException {
			if (order == null || order.length() == 0) {
				return -1;
			}
			PaymentEvent event = paid ? new PaymentEvent(1, "支付成功：" + order, "")
					: new PaymentEvent(0, "未支付", "订单未支付：" + order);
			int n = callbacks.beginBroadcast();
			try {
				for (int i = 0; i < n; i++) {
					try {
						callbacks.getBroadcastItem(i).onReceivePaymentEvent(event);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} finally {
				callbacks.finishBroadcast();
			}
			return 0;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
