/*
 * Three public string fields, all null until the caller assigns them.
 */
package tv.huan.sdk.pay2.been;

public class HuanPayConfirm {
    public String orderNo;
    public String huanPWD;
    public String sign;
}
