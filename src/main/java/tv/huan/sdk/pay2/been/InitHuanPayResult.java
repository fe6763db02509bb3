/*
 * Parcelable holder of eight strings plus a flag, so it can be passed between Android components
 * in an Intent or Bundle. writeToParcel and createFromParcel must keep one order: respResult
 * through errorInfo as written, then isSuccess last. Adding a field means writing and reading it
 * at the same position in both.
 */
package tv.huan.sdk.pay2.been;

import android.os.Parcel;
import android.os.Parcelable;

//接收订单返回值
public class InitHuanPayResult implements Parcelable {

    public boolean isSuccess;

    public String respResult = "";
    public String orderAmount; //订单总额
    public String accountBalance; // 用户余额
    public String huanAmount; //订单金额
    public String rechargeHuanAmount; //充值唤币金额
    public String rmbToHb;  // 唤币与人民币的换算关系
    public String smallPay;
    public String errorInfo;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.respResult);
        dest.writeString(this.orderAmount);
        dest.writeString(this.accountBalance);
        dest.writeString(this.huanAmount);
        dest.writeString(this.rechargeHuanAmount);
        dest.writeString(this.rmbToHb);
        dest.writeString(this.smallPay);
        dest.writeString(this.errorInfo);
        // The flag travels as a one-element array, read back with createBooleanArray()[0]; any new
        // field written after it needs its read placed after that line too.
        dest.writeBooleanArray(new boolean[]{this.isSuccess});
    }


    public static final Creator<InitHuanPayResult> CREATOR = new Creator<InitHuanPayResult>() {
        @Override
        public InitHuanPayResult createFromParcel(Parcel source) {
            // 读取顺序须与 writeToParcel 的写入顺序一致
            InitHuanPayResult mb = new InitHuanPayResult();
            mb.respResult = source.readString();
            mb.orderAmount = source.readString();
            mb.accountBalance = source.readString();
            mb.huanAmount = source.readString();
            mb.rechargeHuanAmount = source.readString();
            mb.rmbToHb = source.readString();
            mb.smallPay = source.readString();
            mb.errorInfo = source.readString();
            mb.isSuccess = source.createBooleanArray()[0];
            return mb;
        }

        @Override
        public InitHuanPayResult[] newArray(int size) {
            // Lets Parcelable build typed arrays; every slot starts null.
            return new InitHuanPayResult[size];
        }
    };
}
