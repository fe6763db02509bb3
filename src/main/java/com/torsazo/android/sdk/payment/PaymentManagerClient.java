/*
 * Listener for connection changes, receiving the previous and new STATE_ values.
 */
package com.torsazo.android.sdk.payment;

/** PaymentManager 变化监听器。 */
public interface PaymentManagerClient {
	 void onPaymentManagerStateChanged(int prevState, int newState);
}
