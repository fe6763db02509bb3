/*
 * Seven public strings; only mobileNo defaults to empty, and the rest start null.
 */
package tv.huan.sdk.pay2.been;

public class SetPassword {
    public String accountID;
    public String huanPWD;
    public String sign;
    public String mobileNo = "";

    public String validateType;
    public String smallPay;
    public String mobileMask;
}
