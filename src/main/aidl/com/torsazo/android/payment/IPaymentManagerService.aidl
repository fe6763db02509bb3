package com.torsazo.android.payment;

import com.torsazo.android.payment.IPaymentManagerServiceCallback;

interface IPaymentManagerService {
	boolean registerCallback(String flag, IPaymentManagerServiceCallback callback);
	boolean unregisterCallback(IPaymentManagerServiceCallback callback);
	int pay(String packageName, String order, String remark);
}
