/*
 * Parcelable payment result sent from the payment plugin through the service callback.
 * writeToParcel and CREATOR must keep the same field order: result, resultString, errorMessage.
 */
package com.torsazo.android.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付插件回传的支付结果：getResult() 为 1 表示已支付。
 */
public class PaymentEvent implements Parcelable {

	/**
	 * Private, unlike the two strings, so the code reads it only through getResult.
	 */
	private int result;
	public String resultString;
	public String errorMessage;

	public PaymentEvent(int result, String resultString, String errorMessage) {
		this.result = result;
		this.resultString = resultString;
		this.errorMessage = errorMessage;
	}

	public int getResult() {
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(result);
		dest.writeString(resultString);
		dest.writeString(errorMessage);
	}

	public static final Parcelable.Creator<PaymentEvent> CREATOR = new Parcelable.Creator<PaymentEvent>() {
		@Override
		public PaymentEvent createFromParcel(Parcel source) {
			// Java evaluates the arguments left to right, so the three reads run in the order the
			// fields were written.
			return new PaymentEvent(source.readInt(), source.readString(), source.readString());
		}

		@Override
		public PaymentEvent[] newArray(int size) {
			return new PaymentEvent[size];
		}
	};
}
