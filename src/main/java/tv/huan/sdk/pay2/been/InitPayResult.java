/*
 * Parsed reply of the initPay server call, passed between screens as a Parcelable. ConnectFactory
 * fills the fields from the XML and sets signSuccess from its signature check on the raw reply.
 */
package tv.huan.sdk.pay2.been;

import android.os.Parcel;
import android.os.Parcelable;

//initPay 的返回值
public class InitPayResult implements Parcelable {

	public boolean isSuccess;
	/**
	 * Not part of the XML. ConnectFactory.initPay sets it from SignFactory.confirmSign on the raw
	 * response text.
	 */
	public boolean signSuccess;

	/**
	 * Fields that start as "" are never null on a new object; the others stay null until they are
	 * set. writeString and readString carry a null through a parcel unchanged.
	 */
	public String respResult = "";
	public String paymentType = ""; //支付方式，以|分隔
	public String orderAmount; //订单总额
	public String payAmount = ""; //各支付方式金额，以|分隔
	public String accountBalance; // 用户余额
	public String huanAmount;
	public String isNewAccount = "";
	public String giveHuanAmount;
	public String payUserInfo = ""; //已绑定的快捷支付账户
	public String orderType;
	public String smallPay;
	public String errorInfo;
	public String sign;
	public String orderNo;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序须与 CREATOR 的读取顺序一致
		dest.writeString(this.respResult);
		dest.writeString(this.paymentType);
		dest.writeString(this.orderAmount);
		dest.writeString(this.payAmount);
		dest.writeString(this.accountBalance);
		dest.writeString(this.huanAmount);
		dest.writeString(this.isNewAccount);
		dest.writeString(this.giveHuanAmount);
		dest.writeString(this.payUserInfo);
		dest.writeString(this.orderType);
		dest.writeString(this.smallPay);
		dest.writeString(this.errorInfo);
		dest.writeString(this.sign);
		dest.writeString(this.orderNo);
		// Both flags travel after all the strings as one two-element array. CREATOR reads the
		// array back at the same position.
		dest.writeBooleanArray(new boolean[]{this.isSuccess, this.signSuccess});
	}

	public static final Creator<InitPayResult> CREATOR = new Creator<InitPayResult>() {
		@Override
		public InitPayResult createFromParcel(Parcel source) {
			// The no-argument constructor sets the defaults, and the reads then overwrite them, so
			// a null in the parcel replaces a "" default.
			InitPayResult mb = new InitPayResult();
			mb.respResult = source.readString();
			mb.paymentType = source.readString();
			mb.orderAmount = source.readString();
			mb.payAmount = source.readString();
			mb.accountBalance = source.readString();
			mb.huanAmount = source.readString();
			mb.isNewAccount = source.readString();
			mb.giveHuanAmount = source.readString();
			mb.payUserInfo = source.readString();
			mb.orderType = source.readString();
			mb.smallPay = source.readString();
			mb.errorInfo = source.readString();
			mb.sign = source.readString();
			mb.orderNo = source.readString();
			// Index 0 is isSuccess and index 1 is signSuccess, matching the array order in
			// writeToParcel.
			boolean[] flags = source.createBooleanArray();
			mb.isSuccess = flags[0];
			mb.signSuccess = flags[1];
			return mb;
		}

		@Override
		public InitPayResult[] newArray(int size) {
			return new InitPayResult[size];
		}
	};
}
